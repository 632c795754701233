package unnamed;

import android.content.Context;

/**
 * 界面切换时刷新后台数据（灰度控制值），结果通过 GrayCallback 返回
 */
public class BackgroundTaskManager {

    public interface GrayCallback {
        void onGetGrayCtrlSuccess(String grayInfo);
    }

    private static BackgroundTaskManager instance;

    private final Context context;
    private GrayCallback grayCallback;

    private BackgroundTaskManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BackgroundTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundTaskManager(context);
        }
        return instance;
    }

    public void setGrayCallback(GrayCallback callback) {
        grayCallback = callback;
    }

    /**
     * 有网络时向 BLC 请求灰度控制值，交给 GrayCallback
     */
    public void refresh(Object type, Object param) {
        if (grayCallback == null || !NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        UpdateChecker.getInstance(context).requestGrayControl(new UpdateChecker.GrayControlListener() {
            @Override
            public void onGrayControl(String grayInfo) {
                if (grayCallback != null) {
                    grayCallback.onGetGrayCtrlSuccess(grayInfo);
                }
            }
        });
    }
}
