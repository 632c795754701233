/*
 * Abstract Binder callback whose subclasses receive each download status change as a DownloadInfo.
 */
package unnamed;

import android.os.Binder;

import com.iflytek.common.download.entities.DownloadInfo;

public abstract class DownloadListenerStub extends Binder implements DownloadCallback {
    public abstract void onDownloadChanged(DownloadInfo downloadinfo);
}
