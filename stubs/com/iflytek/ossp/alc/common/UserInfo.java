// Stand-in for the maker's unpublished passport (ALC) library class UserInfo: the signed-in user
// in a passport reply.
package com.iflytek.ossp.alc.common;

public class UserInfo {
    private String userid;
    private String sid;
    private String nickName;
    private String phone;

    public UserInfo(String userid, String sid, String nickName, String phone) {
        this.userid = userid;
        this.sid = sid;
        this.nickName = nickName;
        this.phone = phone;
    }

    public String getUserid() { return userid; }
    public String getSid() { return sid; }
    public String getNickName() { return nickName; }
    public String getPhone() { return phone; }

    @Override
    public String toString() {
        return "userid=" + userid + ",nickName=" + nickName + ",phone=" + phone;
    }
}
