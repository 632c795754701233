package unnamed;

/**
 * 下载状态回调
 */
public abstract class DownloadAppCallback {

    public abstract void onStateChanged();

    /**
     * 下载开始或结束，刷新界面
     */
    public void hideLoading() {
        onStateChanged();
    }
}
