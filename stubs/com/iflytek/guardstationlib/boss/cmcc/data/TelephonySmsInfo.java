// Stand-in for the maker's unpublished operator-server ("boss") library data class TelephonySmsInfo:
// the list of SMS query numbers and texts for a user.
package com.iflytek.guardstationlib.boss.cmcc.data;

import java.util.ArrayList;
import java.util.List;

public class TelephonySmsInfo extends TelephonyData {
    private static final long serialVersionUID = 1L;

    private List<SmsInfo> smsInfoList = new ArrayList<SmsInfo>();

    public List<SmsInfo> getSmsInfoList() {
        return smsInfoList;
    }

    public void setSmsInfoList(List<SmsInfo> smsInfoList) {
        this.smsInfoList = smsInfoList;
    }
}
