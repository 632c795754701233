package com.iflytek.mobiflow.safe.commwifiNotifySdk.entities;

import java.io.Serializable;

/**
 * 常用wifi：BSSID、名称、位置、连接次数、最后连接时间，以及在其附近用掉的移动数据(字节)。
 * Stored by CommonWifiStore as part of one serialized map.
 */
public class CommonWifi implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mWifiBssid;
	public String mWifiName;
	public WifiLocation mWifiLocation;
	public int mConnectCount;
	public long mLastConnetTime;
	public long mUsedMobileData;
	public int mWifiId;

	public CommonWifi() {
	}
}
