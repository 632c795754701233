// Stand-in for the maker's unpublished operator-server ("boss") library data class AccountInfo: one
// card of a user's account group (isowner "1" the main card, "2" a bound friend card).
package com.iflytek.guardstationlib.boss.cmcc.data;

import java.io.Serializable;

public class AccountInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String attribution;
    private String brand;
    private String caller;
    private String isowner;
    private String nickname;
    private String operators;
    private String userid;
    private String postpayflag;
    private String relatype;

    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getIsowner() {
        return isowner;
    }

    public void setIsowner(String isowner) {
        this.isowner = isowner;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPostpayflag() {
        return postpayflag;
    }

    public void setPostpayflag(String postpayflag) {
        this.postpayflag = postpayflag;
    }

    public String getRelatype() {
        return relatype;
    }

    public void setRelatype(String relatype) {
        this.relatype = relatype;
    }
}
