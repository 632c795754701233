// Stand-in for the maker's unpublished download library class DownloadInfo: the state of one
// download (1 running, 2 paused, 3 finished, 4 failed), its URL and the local file.
package com.iflytek.common.download.entities;

public class DownloadInfo {
    private final String url;
    private final int status;
    private final String filePath;

    public DownloadInfo(String url, int status, String filePath) {
        this.url = url;
        this.status = status;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public String getFilePath() {
        return filePath;
    }
}
