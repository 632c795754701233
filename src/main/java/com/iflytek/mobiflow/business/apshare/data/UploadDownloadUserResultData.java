/*
 * Carries a service result, whose return code and description go to the base class, together with
 * an int data type and a float value, both mutable and left at 0 by the no-argument constructor.
 */
package com.iflytek.mobiflow.business.apshare.data;

import com.iflytek.guardstationlib.httpbiz.base.ServiceRstData;

public class UploadDownloadUserResultData extends ServiceRstData {
	
	
	public UploadDownloadUserResultData() {
		super();
	}


	private int mDataType;
	
	private float mData;
	
	public UploadDownloadUserResultData(String retCode, String desc,
			int datatype, float value){
		super(retCode, desc);
		mDataType = datatype;
		mData = value;
	}

	public int getDataType() {
		return mDataType;
	}

	public void setDataType(int datatype) {
		this.mDataType = datatype;
	}

	public float getData() {
		return mData;
	}

	public void setData(float value) {
		this.mData = value;
	}
}
