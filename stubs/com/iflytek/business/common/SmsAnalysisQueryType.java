// Stand-in for the maker's unpublished business library enum SmsAnalysisQueryType: how the
// reported result was queried (by SMS or through the operator interface), with its server code.
package com.iflytek.business.common;

public enum SmsAnalysisQueryType {
    QUERYBYSMS("1"), QUERYBYSINTERFACE("2");

    public final String mCode;

    SmsAnalysisQueryType(String code) {
        mCode = code;
    }
}
