/*
 * Lists the task behaviors, each tagged with a code string; PointCenterActivity compares mId with
 * a task's code to pick out the sub-account task and the rating task.
 */
package com.iflytek.mobiflow.business.pointexchange.constants;

/**
* <p>任务对应的行为类型</p>
* 
*/
public enum PointTaskBehaviorType {
    open_flow_behavior("F001"),
    share_flow_behavior("F002"), 
    good_evluate_flow_behavior("F003"),
    feed_back_flow_behavior("F004"),
    add_subaccount_flow_behavior("F005"),
    install_app_behavior("F006"),
    
    wifi_ap_share_flow_behavior("F007"),
	participate_in_share_activity("F008"),
	participate_in_first_login("F009")
    ;
	public String mId;
	private PointTaskBehaviorType(String id){
		mId = id;
	}
	@Override
	public String toString() {
		return "PointTaskBehaviorType{mId='" + mId + "'}";
	}
	
	
}
