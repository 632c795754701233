/*
 * Holds the result of uploading one user behavior for points: the return code and description go
 * to ServiceRstData, and this class adds the points earned, task name, popup and task code.
 * Callers either pass every value to the full constructor, or use the empty constructor and fill
 * the fields through the setters.
 */
package com.iflytek.mobiflow.business.pointexchange.data;

import com.iflytek.guardstationlib.httpbiz.base.ServiceRstData;

/**
* <p>上传用户行为上报的结果</p>
* 
*/
public class UploadUserPointRecord extends ServiceRstData{
    
    private int getpoints;
    
    private String taskname;
    
    private String popup;
    
    private String taskcode;
    
	/**
	 * mRetCode and mDesc are stored by the ServiceRstData base; the other four arguments are kept
	 * here unchanged.
	 */
	public UploadUserPointRecord(String mRetCode, String mDesc, int getpoints,
			String taskname, String popup, String taskcode) {
		super(mRetCode, mDesc);
		this.getpoints = getpoints;
		this.taskname = taskname;
		this.popup = popup;
		this.taskcode = taskcode;
	}
	public UploadUserPointRecord(){}
	public int getGetpoints() {
		return getpoints;
	}
	public void setGetpoints(int getpoints) {
		this.getpoints = getpoints;
	}
	public String getTaskname() {
		return taskname;
	}
	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}
	public String getPopup() {
		return popup;
	}
	public void setPopup(String popup) {
		this.popup = popup;
	}
	public String getTaskcode() {
		return taskcode;
	}
	public void setTaskcode(String taskcode) {
		this.taskcode = taskcode;
	}
	@Override
	public String toString() {
		return "UploadUserPointRecord{getpoints=" + getpoints + ", taskname='"
				+ taskname + "', popup='" + popup + "', taskcode='" + taskcode + "'}";
	}
    
}
