// Stand-in for the maker's unpublished operator-server ("boss") library data class TelephonyAccountInfo:
// every card (main and bound friend cards) of the signed-in user.
package com.iflytek.guardstationlib.boss.cmcc.data;

import java.util.ArrayList;
import java.util.List;

public class TelephonyAccountInfo extends TelephonyData {
    private static final long serialVersionUID = 1L;

    private List<AccountInfo> accountInfoList = new ArrayList<AccountInfo>();

    public List<AccountInfo> getAccountInfoList() {
        return accountInfoList;
    }

    public void setAccountInfoList(List<AccountInfo> accountInfoList) {
        this.accountInfoList = accountInfoList;
    }
}
