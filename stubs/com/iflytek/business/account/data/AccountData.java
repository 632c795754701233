// Stand-in for the maker's unpublished account library class AccountData: the plain, serializable
// record of a signed-in account (the main card) and the sub accounts (other cards) bound to it.
package com.iflytek.business.account.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccountData implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int TYPE_MAIN = 0;
    public static final int TYPE_SUB = 1;

    private String userId;
    private String sid;
    private String nickName;
    private String phoneNumber;
    private String operator;
    private String brand;
    private String attribution;
    private String relation;
    private String postpayflag;
    private int type = TYPE_MAIN;
    private List<AccountData> subAccountData = new ArrayList<AccountData>();

    public static AccountData buildMainAccountData() {
        return new AccountData();
    }

    public static AccountData buildSubAccountData() {
        AccountData data = new AccountData();
        data.type = TYPE_SUB;
        return data;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getPostpayflag() {
        return postpayflag;
    }

    public void setPostpayflag(String postpayflag) {
        this.postpayflag = postpayflag;
    }

    public List<AccountData> getSubAccountData() {
        return subAccountData;
    }

    public void addSubAccountData(AccountData data) {
        subAccountData.add(data);
    }

    @Override
    public String toString() {
        return "AccountData [userId=" + userId + ", nickName=" + nickName + ", phoneNumber=" + phoneNumber
                + ", operator=" + operator + ", brand=" + brand + ", attribution=" + attribution
                + ", subAccounts=" + subAccountData.size() + "]";
    }
}
