package com.iflytek.mobiflow.safe.commwifiNotifySdk.entities;

import java.io.Serializable;

/**
 * 经纬度位置，经度在前。
 */
public class WifiLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private double longitude;
	private double latitude;

	public WifiLocation(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
