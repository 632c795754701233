/*
 * Lists the three display states of the night idle-traffic notice, each carrying an int code from
 * 0 to 2 in the public mStaute field.
 */
package com.iflytek.mobiflow.business.nightpackmode.constant;

/** 闲时流量预断言通知状态
 */
public enum NightModeNotifyStatus {
	IDLE(0),          //空闲
	START_SHOW(1),    //开始显示
	STOP_SHOW(2);     //取消显示
	public int mStaute;
	private NightModeNotifyStatus(int staute) {
		mStaute = staute;
	}
	@Override
	public String toString() {
		return "NightModeNotifyStatus{" +
				"mStaute=" + mStaute +
				'}';
	}
}
