// Stand-in for the maker's unpublished app-recommendation library class RecommendClassItem: one
// recommendation class (id, name, status "0" = off, description) with its apps, as the
// recommendation server sends it.
package com.iflytek.guardstationlib.apprecommed;

import java.util.List;

import unnamed.AppInfo;

public class RecommendClassItem {
    private String id;
    private String name;
    private String status;
    private String description;
    private List<AppInfo> apps;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }
}
