// Stand-in for the maker's unpublished BLC client class ClientUpdateInfo: a version check result
// (update type 0 = none, 1 = recommended, 2 = forced).
package com.iflytek.blc.version;

public class ClientUpdateInfo {
    private final int updateType;
    private final String updateVersion;
    private final String downloadUrl;
    private final String updateInfo;
    private final String updateDetail;
    private final String showId;

    public ClientUpdateInfo(int updateType, String updateVersion, String downloadUrl, String updateInfo,
            String updateDetail, String showId) {
        this.updateType = updateType;
        this.updateVersion = updateVersion;
        this.downloadUrl = downloadUrl;
        this.updateInfo = updateInfo;
        this.updateDetail = updateDetail;
        this.showId = showId;
    }

    public int getUpdateType() { return updateType; }
    public String getUpdateVersion() { return updateVersion; }
    public String getDownloadUrl() { return downloadUrl; }
    public String getUpdateInfo() { return updateInfo; }
    public String getUpdateDetail() { return updateDetail; }
    public String getShowId() { return showId; }
}
