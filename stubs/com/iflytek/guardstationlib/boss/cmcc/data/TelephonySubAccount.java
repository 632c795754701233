// Stand-in for the maker's unpublished operator-server ("boss") library data class TelephonySubAccount:
// the reply to binding a friend card: the user's cards after the bind.
package com.iflytek.guardstationlib.boss.cmcc.data;

import java.util.ArrayList;
import java.util.List;

public class TelephonySubAccount extends TelephonyData {
    private static final long serialVersionUID = 1L;

    private List<AccountInfo> telephonySubAccountInfo = new ArrayList<AccountInfo>();

    public List<AccountInfo> getTelephonySubAccountInfo() {
        return telephonySubAccountInfo;
    }

    public void setTelephonySubAccountInfo(List<AccountInfo> telephonySubAccountInfo) {
        this.telephonySubAccountInfo = telephonySubAccountInfo;
    }
}
