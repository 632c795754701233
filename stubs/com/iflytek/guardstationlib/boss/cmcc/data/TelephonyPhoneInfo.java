// Stand-in for the maker's unpublished operator-server ("boss") library data class TelephonyPhoneInfo:
// the phone number the server found for a login token.
package com.iflytek.guardstationlib.boss.cmcc.data;

public class TelephonyPhoneInfo extends TelephonyData {
    private static final long serialVersionUID = 1L;

    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
