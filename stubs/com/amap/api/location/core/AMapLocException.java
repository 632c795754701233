// Stand-in for the AMap (Gaode) location SDK's AMapLocException (old v1 API): the error carried by
// every AMapLocation. The codes are the stand-in's own: 0 success, then why Android gave no fix.
package com.amap.api.location.core;

public class AMapLocException extends Exception {

    public static final int ERROR_CODE_NONE = 0;
    public static final int ERROR_CODE_NO_PERMISSION = 1;
    public static final int ERROR_CODE_PROVIDER_UNAVAILABLE = 2;

    private final int errorCode;

    public AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "AMapLocException{errorCode=" + errorCode + ", " + getMessage() + "}";
    }
}
