// Stand-in for the maker's unpublished operator-server ("boss") library data class TelephonyUserRelationShip:
// one relation a friend card can have to the user (code, text, and whether it is the default).
package com.iflytek.guardstationlib.boss.cmcc.data;

import java.io.Serializable;

public class TelephonyUserRelationShip implements Serializable {
    private static final long serialVersionUID = 1L;

    private String relatype;
    private String reladesc;
    private String isdefault;

    public String getRelatype() {
        return relatype;
    }

    public void setRelatype(String relatype) {
        this.relatype = relatype;
    }

    public String getReladesc() {
        return reladesc;
    }

    public void setReladesc(String reladesc) {
        this.reladesc = reladesc;
    }

    public String getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(String isdefault) {
        this.isdefault = isdefault;
    }
}
