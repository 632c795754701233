/*
 * Drives a Wi-Fi hotspot sharing session on Android through a five-state cycle kept in
 * ApStateMachine and persisted in settings. startAp and stopAp only request the hotspot change
 * through WifiApShareManager and start its heartbeat. The heartbeat posts message 1 to the
 * main-thread handler, whose refresh call reads the hotspot state and advances the cycle in
 * handleState and handleApStarted. The heartbeat is stopped when the hotspot is seen enabled,
 * disabled or failed. While the cycle sits in state 3, isSharing is true and the manager's
 * statistic and device threads call back into onClientConnected and refreshDevices. The user's
 * earlier Wi-Fi state, the cycle state and the start-from-here flag live in SettingsManager, so
 * resume can reconcile after the process restarts.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.business.apshare.data.WifiAPConstants;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class WifiApShareController {

    public static final String TAG = WifiApShareController.class.getName();

    /**
     * Single shared controller, created lazily by getInstance; it holds only the application
     * context.
     */
    private static WifiApShareController instance = null;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final TelephonyManager telephonyManager;
    /**
     * Computed once in the constructor by checkSupported. When false, the start, stop, state,
     * configure and refresh entry points return early with -999, null or nothing.
     */
    private final boolean supported;

    private WifiConfiguration apConfig;
    private ApStateMachine stateMachine;
    private Context context;

    private boolean ready = true;
    private ShareCallback listener = null;
    /**
     * Origin tag for the FT19004 stop report. It is set through setFrom, or to the system value
     * when the hotspot starts disabling on its own. It is cleared after a report and when the
     * hotspot comes up in state 1.
     */
    private String fromSource = null;
    //是否是自动停止
    private boolean autoStop = false;

    //设备版本号
    private int sdkVersion = 0;

    /**
     * Set in onClientConnected the first time the network is available during sharing, and
     * mirrored in settings so resume can restore it. It gates both the FT19003 first-join event
     * and the FT19004 stop report.
     */
    private boolean startFromHere;
    /**
     * Limits the first-join event to one report per session; handleApStarted clears it when a
     * session reaches state 3.
     */
    private boolean firstComeSent;

    /**
     * Main-looper handler: a message with what 1, posted every 3 s by the manager's heartbeat
     * thread, runs refresh on the main thread.
     */
    protected Handler handler = null;

    private WifiApShareController(Context paramContext) {
        wifiManager = (WifiManager) paramContext
                .getSystemService(Context.WIFI_SERVICE);

        connectivityManager = (ConnectivityManager) paramContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        telephonyManager = (TelephonyManager) paramContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        context = paramContext.getApplicationContext();

        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    refresh();
                }
            }
        };

        // Must follow the three service lookups above, because the reflective checks run against
        // those manager instances.
        supported = checkSupported();
        // The state machine restores the persisted cycle state, so a controller built in a
        // restarted process continues from where the last one stopped.
        stateMachine = new ApStateMachine();
        startFromHere = false;
        firstComeSent = false;

        sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * Returns null for a null context. Otherwise the first caller's context is kept and contexts
     * passed later are ignored.
     */
    public static WifiApShareController getInstance(Context pContext) {
        if (pContext == null) {
            return null;
        }

        if (instance == null) {
            instance = new WifiApShareController(pContext.getApplicationContext());
        }

        return instance;
    }

    /**
     * Stores the listener, loads the hotspot settings into apConfig, moves the cycle to state 1
     * and asks the platform to enable the hotspot. A return of 0 means the request was sent, not
     * that the hotspot is up; the outcome arrives through refresh, which moves the cycle to 2 and
     * 3 or calls onStartFailed. Other returns are -999 when unsupported, -4 with no configuration,
     * -1 when the cycle could not reach state 1, and -2 when the hotspot was already on or failed.
     */
    public int startAp(ShareCallback listener) {
        synchronized (this) {
            this.listener = listener;
            if (!supported) {
                return -999;
            }

            // Settings are reloaded on every start, so a name or password changed since the last
            // session takes effect.
            configureAp(WifiTrafficStats.getApSettingInfo());

            if (apConfig == null) {
                return -4;
            }

            Logger.debug(TAG, "Starting AP...");

            //尝试将状态机的状态调整为初始化状态
            if (stateMachine.getState() != 1) {
                // The move to 1 succeeds only from state 0. From any other state the cycle is
                // reset to 0 and the whole start runs again recursively, while this call still
                // returns -1.
                if (!stateMachine.transitionTo(1)) {
                    //出现异常使得状态无法转换回Init状态
                    //这时候需强制将状态机复位
                    Logger.error(TAG, "设置状态机到初始化出现错误！");
                    stateMachine.reset();
                    startAp(listener);
                    return -1;
                }
            }

            //尝试开启热点
            WifiAPConstants.WifiApState state = getWifiApState();

            // An enabled or failed hotspot is switched off first. The heartbeat then sees it
            // disabled while the cycle is still in state 1, and handleState calls startAp again,
            // which this time gets past this check.
            if (state == WifiAPConstants.WifiApState.WIFI_AP_STATE_ENABLED
                    || state == WifiAPConstants.WifiApState.WIFI_AP_STATE_FAILED) {
                Logger.warn(TAG, "StartAPShare: Try to Stop the AP already run");
                WifiApShareManager.getInstance(context).setWifiApEnabled(wifiManager, apConfig, false);
                WifiApShareManager.getInstance(context).startHeartbeat();
                return -2;
            }

            //保存下用户开启热点之前的Wifi状态，然后停掉Wifi，结束后再打开
            boolean wifiFlag = NetworkUtil.isWifiEnabled(context);
            // Saved before enabling, because setWifiApEnabled turns client Wi-Fi off; restoreWifi
            // reads this key to switch Wi-Fi back on when the session ends.
            SettingsManager.getInstance().putBoolean("B_SET_AP_SHARE_USER_WIFI_STATE", wifiFlag);

            // The returned flag is only logged; success or failure is detected later by polling
            // the hotspot state.
            boolean flag = WifiApShareManager.getInstance(context).setWifiApEnabled(
                    this.wifiManager, this.apConfig, true);

            Logger.debug(TAG, String.valueOf(flag));

            // A new session starts without the start-from-here mark, both in memory and in
            // settings.
            SettingsManager.getInstance().putBoolean("B_SET_AP_SHARE_START_FROM_HERE", false);
            startFromHere = false;

            // Polling every 3 s continues until handleState sees the hotspot enabled or failed.
            WifiApShareManager.getInstance(context).startHeartbeat();
        }

        return 0;
    }

    /**
     * Requests the hotspot off and moves the cycle from 3 to 4; the final cleanup happens in
     * handleState once the hotspot reports disabled. isAuto is kept in autoStop and later selects
     * result code 2 or 1 on success, and 4 or 3 on failure. Returns -999 when unsupported, -4 when
     * the configuration or listener is missing, -3 when the hotspot is already off, -1 when the
     * cycle is not in state 3, and 0 when the request was sent.
     */
    public int stopAp(boolean isAuto) {
        synchronized (this) {
            if (!supported) {
                Logger.debug(TAG, "APSHARE_NOT_SUPPORT");
                return -999;
            }

            if (apConfig == null || listener == null) {
                // resume reloads apConfig and installs the handler singleton as listener before
                // the stop is tried again; this call itself still returns -4.
                resume(WifiApShareHandler.getInstance(context));
                stopAp(isAuto);
                Logger.debug(TAG, "APSHARE_LACK_ARGUMENT");
                return -4;
            }

            WifiAPConstants.WifiApState state = getWifiApState();
            // An already-disabled hotspot leaves nothing to stop, so the cycle is only reset to 0.
            if (state == WifiAPConstants.WifiApState.WIFI_AP_STATE_DISABLED) {
                Logger.debug(TAG, "APSHARE_AP_ALREADY_SHUTDOWN");
                stateMachine.reset();
                return -3;
            }

            //如果状态机不处于工作状态，则意味着状态错乱。直接重置状态机，重新尝试停止AP
            if (stateMachine.getState() != 3) {
                // Any state other than 3, such as 1 or 2 during a start, is treated as
                // inconsistent. The cycle is reset and the hotspot switched off without going
                // through the state-4 cleanup in handleState.
                Logger.debug(TAG, "APSHARE_STILL_BUSY");
                stateMachine.reset();
                WifiApShareManager.getInstance(context).setWifiApEnabled(wifiManager, apConfig, false);
                return -1;
            }
            if (stateMachine.transitionTo(4)) {
                // autoStop is recorded before the request, so handleState can choose the result
                // code when the disabled state arrives.
                autoStop = isAuto;
                Logger.debug(TAG, "Try to Stop AP...");
                WifiApShareManager.getInstance(context).setWifiApEnabled(wifiManager, apConfig, false);
                WifiApShareManager.getInstance(context).startHeartbeat();
                return 0;
            }
        }
        return -1;
    }

    public boolean isAutoStop(){
        return autoStop;
    }

    public void setFrom(String pFrom) {
        fromSource = pFrom;
    }

    /**
     * Returns null when unsupported. refresh checks isSupported first, so handleState never
     * receives that null.
     */
    public WifiAPConstants.WifiApState getWifiApState() {
        if (!supported) {
            return null;
        }
        return WifiApShareManager.getInstance(context).getWifiApState(wifiManager);
    }

    /**
     * Delegates to the manager, which returns its last accepted list at once (null when not
     * sharing) while a background check updates it. The first non-empty list of a session can fire
     * the first-join event here.
     */
    public ArrayList<DeviceInfo> refreshDevices() {
        Logger.debug(TAG, "Manager start refreshing DevList");

        ArrayList<DeviceInfo> temp = WifiApShareManager.getInstance(context).refreshDevices(listener);

        //第一接入事件
        if (!firstComeSent) {
            Logger.verbose(TAG, "Try to Set UBAEvent...");
            // The event fires only when the list is non-empty and startFromHere is true, since
            // isFirstComeSent returns that flag. firstComeSent then blocks repeats until
            // handleApStarted clears it for the next session.
            if (temp != null && temp.size() > 0
                    && WifiApShareController.getInstance(context).isFirstComeSent() && !firstComeSent) {
                firstComeSent = true;
                SettingsManager.getInstance().putBoolean("B_SET_AP_SHARE_FIRST_COME", true);
                Logger.verbose(TAG, "Set UBAEvent...");
                StatisticsReporter.reportEvent(context, "FT19003");
            }
        }

        return temp;
    }

    /**
     * The statistic interval will adjust according to the percentage
     * of the data trafficStats used
     */
    public int adjustStatisticInterval(float pUsed, float pTotal) {
        // Maps the used share p = pUsed / pTotal onto a polling interval of 5000 - 4500 * (e^p -
        // 1) / (e - 1) milliseconds. For example, p = 0 gives 5000 ms, p = 0.5 gives 5000 - 4500 *
        // 0.6487 / 1.7183 ≈ 3301 ms, and p = 1 gives 500 ms. A total of 15 or below sets 500 ms
        // directly, and nothing changes unless sharing. Always returns 0.
        if (isSharing()) {
            if (pTotal > 15f) {
                int interval = WifiApShareManager.getInstance(context).getStatisticInterval();
                float PERCENT = pUsed / pTotal;
                interval = (int) (5000
                        -4500 * ((Math.exp(PERCENT) - 1)/(Math.E - 1))
                );

                // Clamps the result to 500..5000: p below 0 would exceed 5000, and p above 1 would
                // fall under 500.
                if (interval > 500) {
                    if (interval > 5000) {
                        interval = 5000;
                    }
                } else {
                    interval = 500;
                }
                WifiApShareManager.getInstance(context).setStatisticInterval(interval);
                Logger.debug(TAG, "Set Stater Intval PERCENT:" + PERCENT);
                Logger.debug(TAG, "Set Stater Intval to :" + interval);
            } else {
                WifiApShareManager.getInstance(context).setStatisticInterval(500);
            }
        }
        return 0;
    }


    /**
     * Get the available ifaces
     *
     * @return the tetherable wifi iface regexes
     */
    public String[] getTetherableRegexs() {
        // Calls the hidden ConnectivityManager.getTetherableWifiRegexs by reflection. Reflective
        // failures are logged and the empty array is returned; callers pass the result to
        // WifiTrafficStats.filterApIfaces.
        String[] tempiface = new String[0];
        try {
            Method method = connectivityManager.getClass().getMethod("getTetherableWifiRegexs");

            tempiface = (String[]) method.invoke(connectivityManager);

            Logger.debug(TAG, "Length B is:" + tempiface.length);

            for (int i = 0; i < tempiface.length; i++) {
                Logger.debug(TAG, tempiface[i]);
            }
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, e.toString());
        } catch (InvocationTargetException e) {
            Logger.error(TAG, e.toString());
        } catch (IllegalAccessException e) {
            Logger.error(TAG, e.toString());
        }

        return tempiface;
    }


    /**
     * Reports support only if all four hidden hotspot methods exist on WifiManager,
     * isTetheringSupported returns true, and either ConnectivityManager.setMobileDataEnabled or
     * TelephonyManager.setDataEnabled is declared on the runtime class. As a side effect it loads
     * the interface names and filters them by the tetherable regexes.
     */
    private boolean checkSupported() {
        boolean flag = true;
        try {
            this.wifiManager.getClass().getMethod(
                    "setWifiApEnabled", new Class[]{WifiConfiguration.class, Boolean.TYPE});

            this.wifiManager.getClass().getMethod("getWifiApState");

            this.wifiManager.getClass().getMethod("getWifiApConfiguration");

            this.wifiManager.getClass().getMethod("setWifiApConfiguration", new Class[]{WifiConfiguration.class});

            Method method4 = this.connectivityManager.getClass()
                    .getMethod("isTetheringSupported");

            flag = (Boolean) method4.invoke(this.connectivityManager);

            // Runs only when every lookup above succeeded, since any exception skips to the
            // handlers.
            WifiTrafficStats.loadIfaceNames();
            WifiTrafficStats.filterApIfaces(getTetherableRegexs());

        } catch (NoSuchMethodException e) {
            flag = false;
            Logger.error(TAG, e.toString());
        } catch (InvocationTargetException e) {
            flag = false;
            Logger.error(TAG, e.toString());
        } catch (IllegalAccessException e) {
            flag = false;
            Logger.error(TAG, e.toString());
        }

        // Either data toggle is enough, matching the SDK split in handleState: above API 20 the
        // TelephonyManager method is used, otherwise the ConnectivityManager one.
        try {
            connectivityManager.getClass()
                    .getDeclaredMethod("setMobileDataEnabled", boolean.class);
        } catch (NoSuchMethodException e) {
            try {
                telephonyManager.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
            } catch (NoSuchMethodException e1) {
                flag = false;
                Logger.error(TAG, e.toString());
            }

        }
        return flag;
    }

    public boolean isSupported() {
        return supported;
    }

    /**
     * Builds a new WifiConfiguration from the stored name and password on every call, replacing
     * any previous apConfig. The auth, protocol, key management and cipher bit sets are fixed to
     * constant indices.
     */
    public void configureAp(ApShareInfo pInfo) {
        if (!supported) {
            return;
        }
        this.apConfig = new WifiConfiguration();
        // String concatenation turns a null name into the text "null" rather than a null SSID.
        this.apConfig.SSID = "" + pInfo.getApName();
        this.apConfig.preSharedKey = pInfo.getApPsd();

        this.apConfig.allowedAuthAlgorithms.set(0);
        this.apConfig.allowedProtocols.set(1);
        this.apConfig.allowedProtocols.set(0);
        this.apConfig.allowedKeyManagement.set(1);
        this.apConfig.allowedPairwiseCiphers.set(2);
        this.apConfig.allowedPairwiseCiphers.set(1);
        this.apConfig.allowedGroupCiphers.set(3);
        this.apConfig.allowedGroupCiphers.set(2);

        // Must run after SSID and key are set, because applyHiddenProfile copies them into the
        // device profile; its boolean result is ignored here.
        if (WifiTrafficStats.isHtcDevice()) {
            applyHiddenProfile(apConfig);
        }
    }

    // HTC hidden profile
    private boolean applyHiddenProfile(WifiConfiguration apConfig) {
        // Copies SSID, BSSID and pre-shared key into the private mWifiApProfile object of the
        // configuration and sets its dhcpEnable to 1. Returns false if any reflective step throws.
        // Otherwise it returns true, including when the profile is null and nothing is copied.
        try {
            boolean res = true;

            Field profileField = WifiConfiguration.class
                    .getDeclaredField("mWifiApProfile");

            // Access is opened only around each read or write and closed again afterwards.
            profileField.setAccessible(true);
            Object profile = profileField.get(apConfig);
            profileField.setAccessible(false);

            if (profile != null) {
                // SSID
                Field ssidField = profile.getClass().getDeclaredField("SSID");

                ssidField.setAccessible(true);
                ssidField.set(profile, apConfig.SSID);
                ssidField.setAccessible(false);

                // BSSID
                Field bssidField = profile.getClass().getDeclaredField("BSSID");

                bssidField.setAccessible(true);
                bssidField.set(profile, apConfig.BSSID);
                bssidField.setAccessible(false);

                // PRESHARED KEY
                Field keyField = profile.getClass().getDeclaredField("key");

                keyField.setAccessible(true);
                keyField.set(profile, apConfig.preSharedKey);
                keyField.setAccessible(false);

                // DHCP STATUS
                Field dhcpField = profile.getClass().getDeclaredField(
                        "dhcpEnable");

                dhcpField.setAccessible(true);
                dhcpField.setInt(profile, 1);
                dhcpField.setAccessible(false);
            }

            return res;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Heartbeat entry point on the main thread. handleState runs first, so a beat that moves the
     * cycle from 1 to 2 lets handleApStarted move it on to 3 in the same call.
     */
    public void refresh() {
        if (!this.isSupported()) {
            return;
        }
        handleState();
        handleApStarted();
    }

    /**
     * Reacts to the current hotspot state according to the cycle state; combinations not listed do
     * nothing. It stops the heartbeat for enabled, disabled and failed, but not for disabling, so
     * polling continues until the disable completes.
     */
    private void handleState() {
        WifiAPConstants.WifiApState state = this.getWifiApState();
        Logger.debug(TAG, state.toString());
        switch (state) {
            case WIFI_AP_STATE_ENABLED:
                WifiApShareManager.getInstance(context).stopHeartbeat();
                switch (stateMachine.getState()) {
                    case 1:

                        // Above API 20, mobile data is switched on through TelephonyManager;
                        // otherwise it goes through ConnectivityManager. Both calls use
                        // reflection.
                        if (sdkVersion > 20) {
                            WifiApShareManager.getInstance(context).setDataEnabled
                                    (telephonyManager, true);
                        } else {
                            WifiApShareManager.getInstance(context).setMobileDataEnabled
                                    (connectivityManager, true);
                        }
                        fromSource = null;
                        stateMachine.transitionTo(2);
                        break;

                    case 4:
                        Logger.error(TAG, "异常状态：STOP，当前热点处于工作中，重置状态");
                        stateMachine.reset();
                        break;
                }
                break;

            case WIFI_AP_STATE_DISABLED:
                WifiApShareManager.getInstance(context).stopHeartbeat();
                switch (stateMachine.getState()) {
                    case 1:
                        // Still in state 1 with the hotspot off, as after startAp returned -2
                        // having switched off a running hotspot, so the start is retried.
                        this.startAp(listener);
                        break;

                    case 2:
                        // The hotspot went off before statistics started, so only Wi-Fi is
                        // restored and the cycle reset.
                        this.restoreWifi();
                        stateMachine.reset();
                        break;

                    case 3:
                        Logger.error(TAG, "进入了奇怪的地方！！！！！可能是：停止到一半崩溃了，或者没有监听到Disabling广播");
                        // There is no break: after the move to 4, this case falls through into the
                        // state-4 cleanup below.
                        stateMachine.transitionTo(4);
                    case 4:
                        // Final stop: halts device refreshing and closes statistics with result
                        // code 2 for an automatic stop or 1 otherwise. It sends FT19004 once if
                        // the session was marked start-from-here, restores Wi-Fi and closes the
                        // cycle at 0.
                        WifiApShareManager.getInstance(context).stop();
                        ShareResult info = new ShareResult(isAutoStop() ? 2 : 1);

                        WifiApStatisticManager.getInstance(context).end(info);
                        if (fromSource != null) {
                            HashMap<String, String> temp = new HashMap<String, String>();
                            temp.put("d_from", fromSource);
                            temp.put("d_result", DKeyValue.KEY_19004_D_RESULT.result_0.toString());
                            if(isStartFromHere()) {
                                StatisticsReporter.report(context, "FT19004", temp);
                                startFromHere = false;
                                SettingsManager.getInstance().putBoolean("B_SET_AP_SHARE_START_FROM_HERE", false);
                            }

                            fromSource = null;
                        }

                        Logger.debug(TAG, "AP Share stop success! StatisticManager is idling now! ...");

                        this.restoreWifi();
                        // 4 to 0 is the only legal move from 4. It ends the cycle, so the next
                        // startAp can move to 1 without a reset.
                        this.stateMachine.transitionTo(0);
                        break;
                }
                break;

            case WIFI_AP_STATE_DISABLING:
                switch (stateMachine.getState()) {
                    // Disabling before the session reached state 3 abandons the start.
                    case 2:
                        this.stateMachine.reset();
                        this.restoreWifi();
                        break;

                    case 3:
                        // A disable not requested through stopAp, with the cycle still in 3, is
                        // tagged as system-originated and moved to 4. The later disabled state
                        // then completes the normal stop.
                        setFrom(DKeyValue.KEY_19004_D_FROM.system.toString());
                        stateMachine.transitionTo(4);
                        break;
                }
                break;

            case WIFI_AP_STATE_FAILED:
                WifiApShareManager.getInstance(context).stopHeartbeat();
                switch (stateMachine.getState()) {
                    case 1:
                        // A failure during start notifies the listener, returns the cycle to 0 and
                        // restores Wi-Fi.
                        this.listener.onStartFailed();
                        stateMachine.reset();
                        this.restoreWifi();
                        break;

                    case 3:
                    case 4:
                        ShareResult info = new ShareResult();
                        // Stop failure code: 4 for an automatic stop, 3 otherwise. The cycle is
                        // left where it is.
                        info.setRetCode(isAutoStop() ? 4 : 3);
                        if (fromSource != null) {
                            HashMap<String, String> temp = new HashMap<String, String>();
                            temp.put("d_from", fromSource);
                            temp.put("d_result", DKeyValue.KEY_19004_D_RESULT.result_1.toString());
                            if(isStartFromHere()) {
                                StatisticsReporter.report(context, "FT19004", temp);
                                startFromHere = false;
                                SettingsManager.getInstance().putBoolean("B_SET_AP_SHARE_START_FROM_HERE", false);
                            }

                            fromSource = null;
                        }
                        this.listener.onStopFailed(info);
                        break;
                }
                break;
        }
    }

    private void handleApStarted() {
        // Acts once per session, only in state 2 with the hotspot enabled. Interface names are
        // reloaded now that the hotspot is up. The move to 3 must come before startStatistic,
        // because StatisticThread loops only while isSharing, which needs state 3.
        if (this.stateMachine.getState() == 2 && this.isApEnabled()) {
            //尝试获取接口
            WifiTrafficStats.loadIfaceNames();
            WifiTrafficStats.filterApIfaces(getTetherableRegexs());
            WifiApStatisticManager.getInstance(context).start(listener);
            this.stateMachine.transitionTo(3);
            // New session: the first-join flag is cleared in memory and in settings.
            firstComeSent = false;
            SettingsManager.getInstance().putBoolean("B_SET_AP_SHARE_FIRST_COME", false);

            WifiApShareManager.getInstance(context).startStatistic();
            Logger.debug(TAG, "AP Share start success! StatisticManager is working now! ...");

            WifiApShareManager.getInstance(context).stopHeartbeat();

            if (listener != null) {
                listener.onStartSuccess();
            }
        }
    }

    /**
     * Only ever turns Wi-Fi back on; if the user had it off, nothing changes. The stored flag
     * defaults to false when it was never saved.
     */
    public void restoreWifi() {
        boolean wifiFlag = SettingsManager.getInstance().getBoolean("B_SET_AP_SHARE_USER_WIFI_STATE", false);
        //恢复用户开启热点前的Wifi状态
        if (wifiFlag) {
            wifiManager.setWifiEnabled(true);
        }
    }

    private boolean isApEnabled() {
        return getWifiApState() == WifiAPConstants.WifiApState.WIFI_AP_STATE_ENABLED;
    }

    /**
     * Sharing needs both the platform hotspot enabled and the cycle in state 3; the manager's
     * threads loop on this check.
     */
    public boolean isSharing() {
        return (isApEnabled() && this.stateMachine.getState() == 3);
    }

    /**
     * Returns the start-from-here flag, not firstComeSent.
     */
    public boolean isFirstComeSent() {
        return isStartFromHere();
    }

    private boolean isStartFromHere() {
        return startFromHere;
    }

    /**
     * Reattaches a listener and reconciles with the hotspot's actual state. When sharing,
     * statistics restart in correction mode, the statistic thread and device refresh resume, and
     * startFromHere is restored from settings; otherwise the stored flag is cleared. The closing
     * refresh lets handleState advance whatever cycle state was persisted.
     */
    public void resume(ShareCallback listener) {
        this.listener = listener;
        configureAp(WifiTrafficStats.getApSettingInfo());
        WifiTrafficStats.loadIfaceNames();
        WifiTrafficStats.filterApIfaces(getTetherableRegexs());

        if (isSharing()) {
            Logger.debug(TAG, "Resuming Statistic Manager...");
            WifiApStatisticManager.getInstance(context).startWithCorrection(listener, true);
            WifiApShareManager.getInstance(context).startStatistic();
            refreshDevices();
            startFromHere = SettingsManager.getInstance().getBoolean("B_SET_AP_SHARE_START_FROM_HERE", false);
        } else {
            WifiApStatisticManager.getInstance(context).startWithCorrection(listener, false);
            SettingsManager.getInstance().putBoolean("B_SET_AP_SHARE_START_FROM_HERE", false);
        }
        refresh();
    }

    /**
     * Called by the statistic thread every interval while sharing, not only on real connections.
     * The first call with the network available marks the session as start-from-here in memory and
     * settings and reports FT19002. Later calls only record changed data.
     */
    public void onClientConnected() {
        if (isSharing()) {
            WifiApStatisticManager.getInstance(context).recordChangedData();

            if (!isStartFromHere() && NetworkUtil.isNetworkAvailable(context)) {
                synchronized (this) {
                    SettingsManager.getInstance().putBoolean("B_SET_AP_SHARE_START_FROM_HERE", true);
                    SettingsManager.getInstance().putBoolean("B_SET_AP_SHARE_NEED_IC", true);
                    startFromHere = true;
                }

                StatisticsReporter.reportEvent(context, "FT19002");
            }
        }
    }

    // The states advance in a cycle 0 -> 1 -> 2 -> 3 -> 4 -> 0; a state may only follow the previous one.
    static class ApStateMachine {
        public static final String TAG = ApStateMachine.class.getName();

        private int state;

        /**
         * Restores the persisted state, defaulting to 0, so a restarted process resumes the cycle.
         */
        public ApStateMachine() {
            state = SettingsManager.getInstance().getInt("I_SET_AP_SHARE_STATE", 0);
        }

        /**
         * Forces state 0 without the predecessor check and persists it.
         */
        public void reset() {
            state = 0;
            SettingsManager.getInstance().putInt("I_SET_AP_SHARE_STATE", state);
        }

        public int getState() {
            Logger.verbose(TAG, String.valueOf(state));
            return state;
        }

        /**
         * Accepts pState only if the current state equals (pState + 4) % 5, its predecessor. For
         * example, pState 3 gives 7 % 5 = 2, so 3 is allowed only from 2; pState 0 gives 4, so 0
         * follows only 4. Out-of-range values and wrong predecessors return false and leave the
         * state unchanged. Success persists the new state.
         */
        public boolean transitionTo(int pState) {
            synchronized (this) {
                boolean result = false;

                if (pState < 0 || pState > 4) {
                    Logger.error(TAG, "Illegal State:" + pState);
                    return result;
                }
                int count = pState + 4;

                if ((count % 5) != this.state) {
                    Logger.error(TAG, "Now State is:" + this.state + ", but you put:" + pState);
                    return result;
                }

                this.state = pState;
                SettingsManager.getInstance().putInt("I_SET_AP_SHARE_STATE", pState);

                result = true;

                return result;
            }
        }
    }
}
