/*
 * Singleton that turns network changes and geofence callbacks into enter and leave notifications
 * for a single WifiNotifyListener. start validates and stores the configuration, turns on the
 * persisted master switch and rebuilds the geofences. When a wifi with an unknown BSSID connects,
 * a handler thread runs AdjustTask, which requests up to adjustTimes location fixes 20 seconds
 * apart; fixes with request id 1 feed a WifiLocationCollector. The state field, changed by
 * onEnter, onLeave and network loss, gates data-usage accounting and repeated enter or leave
 * notifications.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.iflytek.mobiflow.safe.commwifiNotifySdk.entities.CommonWifi;
import com.iflytek.mobiflow.safe.commwifiNotifySdk.entities.WifiLocation;

import java.util.List;

public class WifiGeofenceManager implements WifiDistanceListener, LocationCallback {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile WifiGeofenceManager instance = null;
    private Context context = null;
    private WifiNotifyListener listener;
    private WifiLocationCollector adjuster = null;
    private WifiStateHelper netInfo = null;
    /**
     * Number of location requests one adjustment run makes, copied from the config in start;
     * setting a task's counter to adjustTimes + 1 stops it.
     */
    private int adjustTimes;
    // 0：在常用wifi地理围栏内，1：已离开，2：网络断开
    private int state = 1;
    /**
     * Id of the geofence most recently entered, -1 until the first onEnter; onLeave ignores leaves
     * for any other id, and addUsedMobileData credits usage to it.
     */
    private int currentWifiId = -1;
    private CommonWifi matchedWifi;
    private Handler handler = null;
    /**
     * Latest adjustment runnable, kept so that network loss, a mobile connection or a new run can
     * push its counter past the limit.
     */
    private AdjustTask adjustTask = null;

    /**
     * A dedicated HandlerThread runs adjustment off the caller's thread; message 1 triggers
     * runAdjust there, and AdjustTask re-posts itself on the same looper.
     */
    private WifiGeofenceManager(Context context) {
        this.context = context;
        HandlerThread thread = new HandlerThread("AdjustmentThread");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int action = msg.what;
                switch (action) {
                    case 1:
                        runAdjust();
                        break;
                }
            }
        };
    }

    /**
     * Only the context of the first call is kept; contexts passed on later calls are ignored.
     */
    public static WifiGeofenceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiGeofenceManager.class) {
                if (instance == null) {
                    instance = new WifiGeofenceManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 启动常用wifi，开始接受网络改变，地理围栏等功能
     *
     * @return 启动结果
     */
    public int start(final WifiNotifyListener listener, KeyValueStore settings, WifiAdjustConfig wifiConfiguration, boolean loggingEnable, String filePathAndName) {
        // Null arguments are rejected before anything is registered or stored.
        if (listener == null) {
            return WifiResultCode.LISTENER_NULL;
        }

        if (settings == null) {
            return WifiResultCode.SETTINGS_NULL;
        }

        if (wifiConfiguration == null) {
            return WifiResultCode.CONFIGURATION_NULL;
        }

        GeoFenceManager.getInstance(context).setDistanceListener(instance);
        this.listener = listener;
        SettingManager.setSetting(settings);

        // Each value must be positive; e.g. a radius of 0 returns INVALID_LOCA_RADIUS before any
        // of the three values is saved.
        if (wifiConfiguration.getConLimit() <= 0) {
            return WifiResultCode.INVALID_CON_LIMIT;
        }

        if (wifiConfiguration.getLocaRadius() <= 0) {
            return WifiResultCode.INVALID_LOCA_RADIUS;
        }

        if (wifiConfiguration.getAdjustNum() <= 0) {
            return WifiResultCode.INVALID_ADJUST_NUM;
        }

        // Saved under the same key strings that the client reads back when it builds its config.
        SettingManager.putInt("commonwifi.wifi_connect_count", wifiConfiguration.getConLimit());
        SettingManager.putInt("commonwifi.wifi_radius", wifiConfiguration.getLocaRadius());
        SettingManager.putInt("commonwifi.wifi_adjustment", wifiConfiguration.getAdjustNum());
        adjustTimes = wifiConfiguration.getAdjustNum();
        // The stored switch is what lets requestLocation and onNetworkChanged do any work.
        setSwitch(true);
        LogUtil.setLoggingEnabled(loggingEnable);
        LogUtil.setLogFilePath(filePathAndName);

        resetGeofences();
        return WifiResultCode.SUCCESS;
    }

    /**
     * 在有数据流量的情况，请求一次locaiton，最好是在流量有变化时使用
     *
     * @return 请求的主动结果
     */
    public int requestLocation() {
        // A one-off fix is requested only when the switch is on, a common wifi is stored and the
        // device is on mobile data (type 2); the result comes back through onLocation with request
        // id 2.
        if (!isSwitchOn()) {
            LogUtil.writeLog("总开关关闭不请求定位");
            return WifiResultCode.SWITCH_OFF;
        }
        if (!(CommonWifiStore.getInstance(context).hasCommonWifi())) {
            LogUtil.writeLog("没有常用wifi不请求定位");
            return WifiResultCode.NO_COMMON_WIFI;
        }
        if (!(getNetInfo().getNetworkType() == 2)) {
            LogUtil.writeLog("NOT_IN_MOBILE_NETWORK:不在数据网络下不请求定位");
            return WifiResultCode.NOT_IN_MOBILE_NETWORK;
        }
        GeoFenceManager.getInstance(context).startLocation(instance, 2);
        return WifiResultCode.SUCCESS;
    }

    /**
     * 在常用wifi范围内使用的数据流量，累计到该wifi上
     *
     * @param flowSum 本次数据流量增量(字节)
     */
    public void addUsedMobileData(long flowSum) {
        // Usage counts only while inside a fence (state 0) and on mobile data, and it is credited
        // to currentWifiId, the fence entered last.
        if (state == 0 && getNetInfo().getNetworkType() == 2) {
            CommonWifiStore.getInstance(context).addUsedMobileData(currentWifiId, flowSum);
        }
    }

    /**
     * 获得常用wifi列表
     *
     * @return 查询到的常用wifi
     */
    public List<CommonWifi> getNearbyWifis() {
        return CommonWifiStore.getInstance(context).getCommonWifisAboveThreshold();
    }

    /**
     * 当网络状态发生变化的时候会通过此回调来描述变化
     *
     * @param NetWorkType 网络状态
     * @return 本次提示的主动结果
     */
    public int onNetworkChanged(int NetWorkType) {
        // Type 0 means no connection, 1 means wifi and 2 means mobile data; any other value
        // returns UNKNOWN_NETWORK_TYPE without acting.
        if (!isSwitchOn()) {
            LogUtil.writeLog("总开关未开启");
            return WifiResultCode.SWITCH_OFF;
        }
        switch (NetWorkType) {
            case 0:
                LogUtil.writeLog("网络未连接");
                handleNetworkLost();
                break;
            case 1:
                LogUtil.writeLog("连上wifi");
                handleWifiConnected();
                break;
            case 2:
                LogUtil.writeLog("连上数据流量");
                handleMobileConnected();
                break;
            default:
                return WifiResultCode.UNKNOWN_NETWORK_TYPE;
        }
        return WifiResultCode.SUCCESS;
    }

    /**
     * 重新设置所有的地理围栏
     */
    private void resetGeofences() {
        LogUtil.writeLog("开始重新设置所有地理围栏");
        CommonWifiStore.getInstance(context).refreshGeoFences();
    }

    /**
     * 得到连接状态Helper
     *
     * @return 连接状态Helper
     */
    private WifiStateHelper getNetInfo() {
        // Created lazily and then reused for every network query.
        if (netInfo == null) {
            netInfo = new WifiStateHelper(context);
        }
        return netInfo;
    }

    /**
     * 处理网络连接丢失的事件 1. 如果正在自调节，停止操作 2. 设置状态位
     */
    private void handleNetworkLost() {
        LogUtil.writeLog("处理网络断开的情况");
        // A counter of adjustTimes + 1 fails the task's count check on its next run, so it stops
        // re-posting itself.
        if (adjustTask != null) {
            LogUtil.writeLog("NoNetwork如果有自调节则停止");
            adjustTask.setTimes(adjustTimes + 1);
        }
        // State 2 is neither inside nor left: a later onEnter is not suppressed, and onLeave still
        // acts if the id matches.
        state = 2;
    }

    /**
     * 处理wifi连上的事件 1. 如果wifi已在存储中，增加其连接数 2. 否则开始自调节
     */
    private void handleWifiConnected() {
        LogUtil.writeLog("处理wifi连上后的事情");
        String wifiBssid = getNetInfo().getBssid();
        String wifiName = getNetInfo().getSsid();
        // Without a BSSID the wifi can be neither matched nor learned, so nothing is done.
        if (wifiBssid == null || wifiBssid.equals("")) {
            LogUtil.writeLog("没有获取到wifi的mac地址");
            return;
        }

        // An unknown BSSID starts adjustment to learn its location; a known one only has its
        // connection count increased.
        if (!CommonWifiStore.getInstance(context).containsBssid(wifiBssid)) {
            LogUtil.writeLog("新的wifi，开始计算wifi位置");
            scheduleAdjust();
        } else {
            LogUtil.writeLog("wifi" + wifiName + "已经存在，更新连接次数");
            CommonWifiStore.getInstance(context).increaseConnectCount(wifiBssid);
        }

    }

    /**
     * 处理数据流量连上的事件，如果正在自调节则停止
     */
    private void handleMobileConnected() {
        LogUtil.writeLog("处理数据流量连接上的事宜");
        // Same stopping method as on network loss, since adjustment only requests fixes while on
        // wifi.
        if (adjustTask != null) {
            LogUtil.writeLog("MobilNetwork如果有自调节则停止");
            adjustTask.setTimes(adjustTimes + 1);
        }
    }

    /**
     * 得到存储的所有wifi
     *
     * @return 存储的所有wifi
     */
    public List<CommonWifi> getSavedWifis() {
        return CommonWifiStore.getInstance(context).getAllWifis();
    }

    private void setSwitch(boolean flag) {
        SettingManager.putBoolean("commonwifi.wifi_notify_switch_flag", flag);
    }

    private boolean isSwitchOn() {
        // Falls back to false, so until start has stored the flag the public entry points return
        // SWITCH_OFF.
        return SettingManager.getBoolean("commonwifi.wifi_notify_switch_flag", false);
    }

    /**
     * 计划一次自调节
     */
    private void scheduleAdjust() {
        // Message 1 moves runAdjust onto the adjustment thread, so adjuster and adjustTask are
        // replaced there rather than on the caller's thread.
        handler.sendEmptyMessage(1);
    }

    /**
     * 运行一次自调节
     */
    private void runAdjust() {
        LogUtil.writeLog("开始自调节");
        // A fresh collector is bound to the BSSID seen when this run starts, and it receives this
        // run's fixes.
        adjuster = new WifiLocationCollector(context, getNetInfo().getBssid());
        // Setting the old task's count to adjustTimes makes its next run neither request nor
        // re-post, so only the new task keeps polling.
        if (adjustTask != null) {
            LogUtil.writeLog("将之前Runnable对的调节次数设为" + adjustTimes);
            adjustTask.setTimes(adjustTimes);
        }
        adjustTask = new AdjustTask();
        handler.post(adjustTask);
    }

    @Override
    public void onLocation(WifiLocation location, int requestId, int errorCode) {
        if (requestId == 1) {// location requested by self-adjustment
            // A failed fix during adjustment is only logged; a good one is stored with the current
            // signal level and BSSID.
            if (location == null) {
                LogUtil.writeLog("定位失败");
            } else {
                adjuster.addLocation(location, getNetInfo().getSignalLevel(), getNetInfo().getBssid());
            }
        } else if (requestId == 2) {// location requested by requestLocation()
            // The location, null or not, and the error code are passed straight to the listener.
            if (listener != null) {
                listener.onLocationResult(location, errorCode);
            }
        }
    }

    /**
     * 处理地理围栏的进入回调 如果已经在一个另一个常用wifi的范围内，忽略 否则如果网络类型是数据流量，则触发常用wifi提示
     */
    @Override
    public void onEnter(int wifiid, float distance) {
        LogUtil.writeLog("进入常用wifi!");
        // Updated even when the enter is ignored below, so with overlapping fences the id entered
        // later is the one that onLeave and addUsedMobileData use.
        currentWifiId = wifiid;
        if (state == 0) {
            LogUtil.writeLog("已经在另一个相交的常用wifi内!");
            return;
        }
        LogUtil.writeLog("进入了地理围栏");
        matchedWifi = CommonWifiStore.getInstance(context).findByWifiId(wifiid);

        // State becomes 0 whatever the network type is; the listener is told only on mobile data.
        state = 0;
        if (listener != null && getNetInfo().getNetworkType() == 2) {
            listener.onEnterWifi(matchedWifi, distance);
        }
    }

    /**
     * 处理地理围栏的脱离回调 如果自己属于脱离了一个自己所在的常用wifi，则触发常用wifi脱离提示，否则忽略
     */
    @Override
    public void onLeave(int wifiid, float distance) {
        // Ignored when already outside or when the id is not the fence entered last; e.g. inside
        // 3, entering 5 sets currentWifiId to 5, so leaving 3 is dropped and only leaving 5 sets
        // state to 1.
        if (state == 1 || wifiid != currentWifiId) {
            return;
        }
        LogUtil.writeLog("离开常用wifi");
        state = 1;
        if (listener != null && getNetInfo().getNetworkType() == 2) {
            CommonWifi wifi = CommonWifiStore.getInstance(context).findByWifiId(wifiid);
            listener.onLeaveWifi(wifi, distance);
        }
    }

    /**
     * 自调节的Runnable
     * 在wifi连接下每20秒执行一次定位请求，定位结果在onLocation中处理
     * 把次数设置为adjustTimes + 1可阻止自调节继续
     */
    class AdjustTask implements Runnable {
        /**
         * count is the number of requests already made; setTimes overwrites it to end the run
         * early.
         */
        private int count = 0;
        private boolean running = true;

        @Override
        public void run() {
            // Each run uses up one count and requests a fix only on wifi with the switch on, then
            // re-posts after 20 s; e.g. with adjustTimes 5, requests go out at about 0, 20, 40, 60
            // and 80 s. A run that fails the wifi or switch check does not re-post, which ends the
            // task.
            if (count < adjustTimes) {
                count++;
                if (isSwitchOn() && getNetInfo().getNetworkType() == 1) {
                    LogUtil.writeLog("执行第" + count + "次位置请求");
                    GeoFenceManager.getInstance(context).startLocation(instance, 1);
                    if (count < adjustTimes) {
                        handler.postDelayed(this, 20000L);
                    }
                }
            }
        }

        public void setTimes(int times) {
            this.count = times;
        }
    }
}
