/*
 * Singleton that checks connectivity on TaskExecutor's executor each time
 * checkNetworkAndStartService is called. When it sees a change from disconnected to connected, it
 * starts MainService with task_type 1004. While mobile data is up it stores 0 under the float
 * show-time setting. When the network is down it clears the connected flag, so the next connection
 * starts the service again.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.iflytek.mobiflow.backgroundservice.MainService;

/***
 * 网络状态检测类
 */
public class NetworkStateChecker {

    /***
     * 日志TAG
     */
    private final String tag = NetworkStateChecker.class.getName();

    /**
     * Remembers the last seen state so the service starts once per change from disconnected to
     * connected; it is written only inside the executor task.
     */
    private boolean networkConnected = false;

    /***
     * 应用程序上下文对象
     */
    private Context context;

    /***
     * 单例
     */
    private static volatile NetworkStateChecker instance;

    private NetworkStateChecker(Context pContext) {
        context = pContext;
    }

    /**
     * 单实例创建网络状态检测类
     * @param pContext 用户上下文
     * @return NetworkStateChecker 网络状态检测类
     */
    public static NetworkStateChecker getInstance(Context pContext) {
        if (instance == null) {
            // The lock is the TrafficMonitor class object, so it is shared with any code
            // synchronizing on that class; only the first caller's context is kept.
            synchronized (TrafficMonitor.class) {
                if (instance == null) {
                    instance = new NetworkStateChecker(pContext);
                }
            }
        }
        return instance;
    }

    /***
     * 检测网络状态，启动统计服务
     */
    public void checkNetworkAndStartService() {
        TaskExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.getInstance(context).isConnected()) {
                    Logger.debug(tag, "NetWork State CONNECTED");
                    // Only the first connected check after being offline, or the very first check,
                    // starts the service; repeated connected checks skip it.
                    if (!networkConnected) {
                        networkConnected = true;
                        Intent intent = new Intent(context, MainService.class);
                        intent.putExtra("task_type", 1004);
                        context.startService(intent);
                    }
                    //如果当前已经连接上移动网络，设置彩虹泡的等待的时间为0
                    if (NetworkUtil.isMobileConnected(context)) {
                        Logger.debug(tag, "Mobile NetWork State CONNECTED");
                        SettingsManager.getInstance().putInt("com.iflytek.mobi.SETTING_FLOAT_SHOW_TIME", 0);
                    }
                } else {
                    // Reached whenever isConnected is false, whatever the network type.
                    Logger.debug(tag, "Mobile NetWork State DISCONNECTED");
                    networkConnected = false;
                }
            }
        });
    }
}
