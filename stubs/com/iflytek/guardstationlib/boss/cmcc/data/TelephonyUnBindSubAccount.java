// Stand-in for the maker's unpublished operator-server ("boss") library data class TelephonyUnBindSubAccount: a reply
// that carries no more than the common TelephonyData fields for the callers of this app.
package com.iflytek.guardstationlib.boss.cmcc.data;

public class TelephonyUnBindSubAccount extends TelephonyData {
    private static final long serialVersionUID = 1L;
}
