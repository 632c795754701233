// Stand-in for the maker's unpublished passport (ALC) library class SendVerifyParam: a request for
// an SMS verification code.
package com.iflytek.ossp.alc.common;

public class SendVerifyParam extends BaseParam {
    private String userName;
    private char flowNo;

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public char getFlowNo() { return flowNo; }
    public void setFlowNo(char flowNo) { this.flowNo = flowNo; }
}
