// Stand-in for the maker's unpublished operator-server ("boss") library data class TelephonyRechargeURL:
// the recharge page address for an account.
package com.iflytek.guardstationlib.boss.cmcc.data;

public class TelephonyRechargeURL extends TelephonyData {
    private static final long serialVersionUID = 1L;

    private String url;

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }
}
