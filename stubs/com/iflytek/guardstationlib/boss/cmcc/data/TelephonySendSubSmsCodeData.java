// Stand-in for the maker's unpublished operator-server ("boss") library data class TelephonySendSubSmsCodeData: a reply
// that carries no more than the common TelephonyData fields for the callers of this app.
package com.iflytek.guardstationlib.boss.cmcc.data;

public class TelephonySendSubSmsCodeData extends TelephonyData {
    private static final long serialVersionUID = 1L;
}
