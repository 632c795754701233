// Stand-in for the maker's unpublished guard-station library enum SimOperatorType: the operator a
// SIM card or phone number belongs to.
package com.iflytek.guardstationlib.siminfo;

public enum SimOperatorType {
    CHINA_MOBILE,
    CHINA_UNICOM,
    CHINA_TELECOM,
    UNKNOWN
}
