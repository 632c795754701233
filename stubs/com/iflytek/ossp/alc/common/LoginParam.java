// Stand-in for the maker's unpublished passport (ALC) library class LoginParam: a sign-in request
// (mode '1' with an SMS code, mode '4' by number only).
package com.iflytek.ossp.alc.common;

public class LoginParam extends BaseParam {
    private String userName;
    private String code;
    private char regFrom;
    private char mode;

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public char getRegFrom() { return regFrom; }
    public void setRegFrom(char regFrom) { this.regFrom = regFrom; }
    public char getMode() { return mode; }
    public void setMode(char mode) { this.mode = mode; }
}
