/*
 * Carries the result of an update check: the UpdateType verdict, a message, the download address,
 * the target version, release details and a show id. It is Serializable so one instance can be
 * handed between components in an Intent or Bundle. It also implements UpdateCallback without
 * adding methods of its own. Every field stays null until its setter is called.
 */
package com.iflytek.mobiflow.base.blc.operation.entities;

import java.io.Serializable;

import unnamed.UpdateCallback;

/**
 * 更新信息数据Model
 */
public class UpdateInfo implements Serializable,UpdateCallback {
    /**
     * Fixed so that serialized instances stay readable by builds whose field layout is unchanged.
     */
    private static final long serialVersionUID = 2095738315763955799L;

    /**
     * One of NoNeed, Recommend or Force, or null until setUpdateType is called, so callers must
     * check for null before switching on it.
     */
    private UpdateType mUpdateType;
    private String mUpdateInfo;
    private String mDownloadUrl;
    private String mUpdateVersion;
    private String mUpdateDetail;
    private String mUpdateShowId;

    public UpdateType getUpdateType() {
        return mUpdateType;
    }

    public void setUpdateType(UpdateType updateType) {
        this.mUpdateType = updateType;
    }

    public String getUpdateInfo() {
        return mUpdateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.mUpdateInfo = updateInfo;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    public String getUpdateVersion() {
        return mUpdateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.mUpdateVersion = updateVersion;
    }

    public String getUpdateDetail() {
        return mUpdateDetail;
    }

    public void setUpdateDetail(String updateDetail) {
        this.mUpdateDetail = updateDetail;
    }

    public String getUpdateShowId() {
        return mUpdateShowId;
    }

    public void setUpdateShowId(String updateShowId) {
        this.mUpdateShowId = updateShowId;
    }
}
