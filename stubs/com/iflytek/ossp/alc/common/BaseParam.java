// Stand-in for the maker's unpublished passport (ALC) library class BaseParam: the device and
// client fields every passport request carries.
package com.iflytek.ossp.alc.common;

public class BaseParam {
    private String aid;
    private String ap;
    private String df;
    private String osid;
    private String ua;
    private String version;
    private String imei;
    private String imsi;
    private String caller;
    private String uid;
    private String userid;
    private String lg;

    public String getAid() { return aid; }
    public void setAid(String aid) { this.aid = aid; }
    public String getAp() { return ap; }
    public void setAp(String ap) { this.ap = ap; }
    public String getDf() { return df; }
    public void setDf(String df) { this.df = df; }
    public String getOsid() { return osid; }
    public void setOsid(String osid) { this.osid = osid; }
    public String getUa() { return ua; }
    public void setUa(String ua) { this.ua = ua; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public String getImsi() { return imsi; }
    public void setImsi(String imsi) { this.imsi = imsi; }
    public String getCaller() { return caller; }
    public void setCaller(String caller) { this.caller = caller; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getLg() { return lg; }
    public void setLg(String lg) { this.lg = lg; }
}
