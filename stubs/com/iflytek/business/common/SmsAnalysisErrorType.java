// Stand-in for the maker's unpublished business library enum SmsAnalysisErrorType: the kinds of
// wrong query result a user can report, with the code the operator server takes for each.
package com.iflytek.business.common;

public enum SmsAnalysisErrorType {
    OPERATOR_ERROR("1"), SMS_ERROR("2"), SHOW_ERROR("3"), FEE_INACCURATE("4"), FEE_SHOW_NONE("5"),
    FEE_SMS_UNRECIEVED("6"), FLOW_INACCURATE("7"), FLOW_SHOW_NONE("8"), FLOW_SMS_UNRECIEVED("9");

    public final String mCode;

    SmsAnalysisErrorType(String code) {
        mCode = code;
    }
}
