/*
 * Holds the hotspot state enum and the share result action string, from which each extra key is
 * built by appending its own suffix, so all keys start with the action.
 */
package com.iflytek.mobiflow.business.apshare.data;

public class WifiAPConstants {

	/**
	 * Wi-Fi分享状态
	 */
	public enum WifiApState {
		WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
	}
	
	/**
	 * Built once at class load from the string form of this class's package and its fully
	 * qualified name, so every key below changes if either changes.
	 */
	public final static String SHARE_RESULT_ACTION = WifiAPConstants.class
			.getPackage()
			+ "."
			+ WifiAPConstants.class.getName()
			+ ".SHARE_RESULT";
	/**
	 * 我的分享已使用
	 */
	public final static String ME_USED_EXTRA = SHARE_RESULT_ACTION
			+ ".ME_USED";
	
	/**
	 * 我已分享
	 */
	public final static String ME_SHARED_EXTRA = SHARE_RESULT_ACTION
			+ ".ME_SHARED";
	
	public final static String POINT_EXTRA = SHARE_RESULT_ACTION
			+ ".POINT";

}
