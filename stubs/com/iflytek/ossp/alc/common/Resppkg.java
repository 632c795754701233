// Stand-in for the maker's unpublished passport (ALC) library class Resppkg: a passport reply
// (status "000000" = success, description, user info, per-request individual part).
package com.iflytek.ossp.alc.common;

public class Resppkg {
    private String status;
    private String descinfo;
    private UserInfo userinfo;
    private Individual individual;

    public Resppkg(String status, String descinfo, UserInfo userinfo, Individual individual) {
        this.status = status;
        this.descinfo = descinfo;
        this.userinfo = userinfo;
        this.individual = individual;
    }

    public String getStatus() { return status; }
    public String getDescinfo() { return descinfo; }
    public UserInfo getUserinfo() { return userinfo; }
    public Individual getIndividual() { return individual; }

    public String getStringFromResppkg() {
        return "status=" + status + ",descinfo=" + descinfo
                + (userinfo != null ? "," + userinfo : "")
                + (individual != null ? ",canGetCaller=" + individual.getCanGetCaller() : "");
    }

    /** Per-request part of a reply: whether the server can read the caller's number itself. */
    public static class Individual {
        private String canGetCaller;

        public Individual(String canGetCaller) {
            this.canGetCaller = canGetCaller;
        }

        public String getCanGetCaller() { return canGetCaller; }
    }
}
