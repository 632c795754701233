package unnamed;

import com.iflytek.common.download.entities.DownloadInfo;

/**
 * 下载状态回调
 */
public interface DownloadCallback
{
    void onDownloadChanged(DownloadInfo downloadinfo);
}
