// Stand-in for the maker's unpublished operator-server ("boss") library data class TelephonyData: the base of every
// operator-server reply: the server's description text and the id of the request it answers.
package com.iflytek.guardstationlib.boss.cmcc.data;

import java.io.Serializable;

public class TelephonyData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String desc;
    private long requestId;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }
}
