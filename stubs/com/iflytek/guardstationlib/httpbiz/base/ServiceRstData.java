// Stand-in for the maker's unpublished HTTP business library class ServiceRstData: the plain base
// bean of a business server reply (its retcode and desc), which the result beans extend.
package com.iflytek.guardstationlib.httpbiz.base;

public class ServiceRstData {

    private String mRetCode;

    private String mDesc;

    public ServiceRstData() {
    }

    public ServiceRstData(String retCode, String desc) {
        mRetCode = retCode;
        mDesc = desc;
    }

    public String getRetCode() {
        return mRetCode;
    }

    public void setRetCode(String retCode) {
        mRetCode = retCode;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    @Override
    public String toString() {
        return "ServiceRstData [mRetCode=" + mRetCode + ", mDesc=" + mDesc + "]";
    }
}
