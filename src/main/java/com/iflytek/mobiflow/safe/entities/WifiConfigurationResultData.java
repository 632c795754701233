/*
 * A serialisable result object that extends ServiceRstData and carries four string values as set
 * by its callers. It does no parsing or checking: the getters return exactly what the setters
 * stored, or null if a setter was never called. toString prints all four for logging.
 */
package com.iflytek.mobiflow.safe.entities;

import com.iflytek.guardstationlib.httpbiz.base.ServiceRstData;

import java.io.Serializable;

public final class WifiConfigurationResultData extends ServiceRstData implements
        Serializable {

    /**
     * A fixed serialVersionUID means an unchanged field layout still deserialises after the class
     * is recompiled.
     */
    private static final long serialVersionUID = 5170105851031385106L;

    /**
     * Kept as raw strings; any numeric meaning has to be parsed by the reader.
     */
    private String mConLimit;
    private String mAdjustNum;
    private String mLocaRadius;
    private String mLimitFlow;
    

    public WifiConfigurationResultData() {
    }

    public String getConLimit() {
        return mConLimit;
    }

    public void setConLimit(String conLimit) {
        mConLimit = conLimit;
    }

    public String getAdjustNum() {
        return mAdjustNum;
    }

    public void setAdjustNum(String adjustNum) {
        mAdjustNum = adjustNum;
    }

    public String getLocaRadius() {
        return mLocaRadius;
    }

    public void setLocaRadius(String locaRadius) {
        mLocaRadius = locaRadius;
    }
    
    public String getLimitFlow() {
        return mLimitFlow;
    }

    public void setLimitFlow(String limitFlow) {
        mLimitFlow = limitFlow;
    }

    @Override
    public String toString() {
        // String concatenation prints unset fields as "null".
        return "TelephonyWifiConfiguration [mConLimit=" + mConLimit
                + ", mAdjustNum=" + mAdjustNum + ", mLocaRadius="
                + mLocaRadius + ", mLimitFlow=" + mLimitFlow + "]";
    }

}
