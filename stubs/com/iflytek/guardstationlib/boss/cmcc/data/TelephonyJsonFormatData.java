// Stand-in for the maker's unpublished operator-server ("boss") library data class TelephonyJsonFormatData:
// a reply whose body is handed on as JSON text, with the business type it answers.
package com.iflytek.guardstationlib.boss.cmcc.data;

public class TelephonyJsonFormatData extends TelephonyData {
    private static final long serialVersionUID = 1L;

    private int type;
    private String jsonStr;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }
}
