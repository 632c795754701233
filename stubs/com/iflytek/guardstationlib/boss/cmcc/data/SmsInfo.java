// Stand-in for the maker's unpublished operator-server ("boss") library data class SmsInfo: the
// query number (reqphone) and query text (msgcontent) the server gives a user for an SMS query.
package com.iflytek.guardstationlib.boss.cmcc.data;

import java.io.Serializable;

public class SmsInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userid;
    private String reqphone;
    private String msgcontent;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getReqphone() {
        return reqphone;
    }

    public void setReqphone(String reqphone) {
        this.reqphone = reqphone;
    }

    public String getMsgcontent() {
        return msgcontent;
    }

    public void setMsgcontent(String msgcontent) {
        this.msgcontent = msgcontent;
    }
}
