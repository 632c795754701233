// Stand-in for the maker's unpublished operator-server ("boss") library data class TelephonyQueryCampaign:
// a red-packet campaign reply, tagged by the caller with the campaign id it asked for.
package com.iflytek.guardstationlib.boss.cmcc.data;

public class TelephonyQueryCampaign extends TelephonyData {
    private static final long serialVersionUID = 1L;

    private String mActId;

    public String getmActId() {
        return mActId;
    }

    public void setmActId(String mActId) {
        this.mActId = mActId;
    }
}
