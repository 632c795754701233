/*
 * Runs the background threads behind a hotspot session and wraps the hidden platform calls that
 * switch the hotspot and mobile data. A heartbeat thread posts message 1 to the controller's
 * handler every 3 s while heartbeatRunning is set. A statistic thread calls the controller's
 * onClientConnected every statisticInterval while sharing. Device refresh chains three threads: a
 * timer calls refreshDevices every timerInterval, each call starts a judge that reads ARP entries
 * and compares them with lastDeviceList, and a change starts a worker that looks up vendor names
 * one device at a time. The volatile flags stopped, working and heartbeatRunning tell these
 * threads to stop or continue.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.iflytek.mobiflow.business.apshare.data.WifiAPConstants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class WifiApShareManager implements ApEventListener {

    private static WifiApShareManager instance = null;
    public static final String TAG = WifiApShareManager.class.getName();

    private TimerThread timerThread;
    private Thread judgeThread;
    private WorkerThread workerThread;
    private StatisticThread statisticThread;
    private HeartbeatThread heartbeatThread;

    /**
     * deviceList holds the judge thread's newest read; lastDeviceList is the accepted list
     * returned to callers and walked by the worker.
     */
    private ArrayList<DeviceInfo> deviceList;
    private ArrayList<DeviceInfo> lastDeviceList;

    /**
     * Set by stop, by refreshDevices when not sharing, and by finalize. It ends the timer loop and
     * makes the judge and worker return early, and only refreshDevices calls from outside the
     * timer thread clear it.
     */
    private volatile boolean stopped;
    /**
     * Handshake for WorkerThread: it clears this before each lookup and waits until onEvent or
     * startWorker sets it again.
     */
    protected volatile boolean working;
    private volatile boolean heartbeatRunning;
    private ShareCallback listener = null;
    private Context context;

    /**
     * Pause between timer-driven refreshes, in milliseconds. statisticInterval is the statistic
     * thread's pause, which adjustStatisticInterval keeps within 500..5000.
     */
    private int timerInterval = 5000;
    private int statisticInterval = 5000;

    private WifiApShareManager(Context pContext) {
        context = pContext.getApplicationContext();
        timerThread = null;
        judgeThread = null;
        workerThread = null;
        statisticThread = null;
        lastDeviceList = null;
        stopped = false;
        heartbeatRunning = false;
    }

    public static WifiApShareManager getInstance(Context pContext) {
        if (pContext == null) {
            return null;
        }

        if (instance == null) {
            instance = new WifiApShareManager(pContext.getApplicationContext());
        }

        return instance;
    }

    protected void finalize() throws Throwable {
        stopped = true;

        if (workerThread != null && workerThread.isAlive()) {
            workerThread.interrupt();
            workerThread = null;
        }
        if (judgeThread != null && judgeThread.isAlive()) {
            judgeThread.interrupt();
            judgeThread = null;
        }
        if (timerThread != null && timerThread.isAlive()) {
            timerThread.interrupt();
            timerThread = null;
        }
        if (heartbeatThread != null && heartbeatThread.isAlive()) {
            // heartbeatRunning is cleared as well, because an interrupt alone does not end the
            // heartbeat loop.
            heartbeatRunning = false;
            heartbeatThread.interrupt();
            heartbeatThread = null;
        }

        super.finalize();

    }

    public void stop() {
        stopped = true;
    }

    public void startHeartbeat() {
        // The flag is set before the alive check, so a heartbeat thread still sleeping after
        // stopHeartbeat keeps running instead of exiting; a new thread is created only when none
        // is alive.
        heartbeatRunning = true;
        if (heartbeatThread == null || !heartbeatThread.isAlive()) {
            heartbeatThread = new HeartbeatThread();
            heartbeatThread.start();
        }
    }

    public void stopHeartbeat() {
        // The heartbeat thread sees this only after its current 3 s sleep, so one more refresh
        // message may still be posted.
        heartbeatRunning = false;
    }

    public void startStatistic() {

        // At most one statistic thread is live at a time; it exits by itself once isSharing turns
        // false.
        if (statisticThread == null || !statisticThread.isAlive()) {
            Logger.debug(TAG, "Starting statistic");
            statisticThread = new StatisticThread();
            statisticThread.start();
        }
    }

    /**
     * Call the ARP Table to refresh the device list
     *
     * @return ArrayList<DeviceInfo>
     */
    public ArrayList<DeviceInfo> refreshDevices(final ShareCallback listener) {
        // Returns at once with the previously accepted list, which is null before the first judge
        // run. A new judge thread, started if none is running, updates it in the background. When
        // not sharing, stopped is set and null returned, which also ends the timer loop.
        this.listener = listener;
        //如果并未处于热点状态，则不继续后面的刷新状态
        if (!WifiApShareController.getInstance(context).isSharing()) {
            Logger.debug(TAG, "Not Sharing ,stop refreshing work");
            stopped = true;
            return null;
        }

        if (timerThread == null || !timerThread.isAlive()) {
            timerThread = new TimerThread();
            timerThread.start();
        }
        // The timer thread's own calls must not clear stopped, or a stop requested in the meantime
        // would be undone by the next timer tick.
        if (Thread.currentThread() != timerThread) {
            stopped = false;
        }
        if (judgeThread == null || !judgeThread.isAlive()) {
            Logger.debug(TAG, "mJudge is running...");
            judgeThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    if (FixedValues.getFixedValue() == 1) {
                        deviceList = WifiTrafficStats.getArpEntries(false, 0);
                    } else {
                        deviceList = WifiTrafficStats.getArpEntries(true, 3000);
                    }
                    Logger.debug(TAG, "mJudge got the list...");
                    // stopped is checked after the possibly slow read, so a stop requested
                    // meanwhile discards the result.
                    if (stopped) {
                        return;
                    }
                    Logger.debug(TAG, "mJudge check if need to be refreshed...");
                    // A change is either a different size or, at equal size, an old entry missing
                    // from the new list, as decided by DeviceInfo.equals. For example, old [A, B]
                    // and new [A, C] have equal size but B is missing, so the list is replaced. On
                    // a change the running worker is interrupted, the listener told, and a new
                    // worker started.
                    if (lastDeviceList == null || lastDeviceList.size() != deviceList.size()) {
                        if (workerThread != null && workerThread.isAlive()) {
                            workerThread.interrupt();
                        }
                        lastDeviceList = deviceList;
                        if (WifiApShareManager.this.listener != null) {
                            WifiApShareManager.this.listener.onDevicesChanged();
                        }
                        Logger.debug(TAG, "mJudge call refreshing name...");
                        startWorker();
                        Logger.debug(TAG, "mJudge finished.");
                        return;
                    }

                    boolean flag = true;
                    for (int i = 0; i < lastDeviceList.size(); i++) {
                        if (!deviceList.contains(lastDeviceList.get(i))) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        return;
                    } else {
                        if (workerThread != null && workerThread.isAlive()) {
                            workerThread.interrupt();
                        }
                        lastDeviceList = deviceList;
                        if (WifiApShareManager.this.listener != null) {
                            WifiApShareManager.this.listener.onDevicesChanged();
                        }
                        Logger.debug(TAG, "mJudge call refreshing name...");
                        startWorker();
                        Logger.debug(TAG, "mJudge finished.");
                    }
                }
            });
            judgeThread.start();
        }

        return lastDeviceList;
    }

    /**
     * Start the NameFinding thread
     */
    private void startWorker() {
        // Interrupting the old worker ends it at its next wait. working is set true before start,
        // so the shared flag begins released.
        if (lastDeviceList == null) {
            return;
        }
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.interrupt();
        }
        workerThread = null;
        Logger.debug(TAG, "mWorker is running...");
        workerThread = new WorkerThread();
        working = true;
        workerThread.start();

    }

    /**
     * Reflective call to the hidden ConnectivityManager.setMobileDataEnabled. Failures are only
     * logged, so the caller gets no sign of them. getDeclaredMethod looks only at the runtime
     * class itself.
     */
    public void setMobileDataEnabled(ConnectivityManager connectivityManager, boolean pEnabled) {
        try {
            Method method = connectivityManager.getClass().getDeclaredMethod("setMobileDataEnabled", boolean.class);

            method.invoke(connectivityManager, pEnabled);
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, e.toString());
        } catch (InvocationTargetException e) {
            Logger.error(TAG, e.toString());
        } catch (IllegalAccessException e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * Same pattern for TelephonyManager.setDataEnabled, which the controller uses above API 20.
     */
    @TargetApi(21)
    public void setDataEnabled(TelephonyManager telephonyManager, boolean pEnabled) {
        try {
            Method method = telephonyManager.getClass().getDeclaredMethod("setDataEnabled", boolean.class);

            method.invoke(telephonyManager, pEnabled);
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, e.toString());
        } catch (InvocationTargetException e) {
            Logger.error(TAG, e.toString());
        } catch (IllegalAccessException e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * Returns the boolean from the hidden setWifiApEnabled, or false when any exception is thrown.
     */
    public boolean setWifiApEnabled(WifiManager pWifiManager, WifiConfiguration pConfig, boolean pEnabled) {
        boolean flag = false;
        try {
            Logger.error(TAG, "setWifiAPEnabled");
            // Client Wi-Fi is turned off before the hotspot is enabled; the controller saved the
            // earlier state, so restoreWifi can turn it back on.
            if (pEnabled) {
                pWifiManager.setWifiEnabled(false);
            }
            Logger.error(TAG, String.valueOf(pEnabled));
            Method method = pWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);

            flag = (Boolean) method.invoke(pWifiManager, pConfig, pEnabled);
        } catch (Exception e) {
            Logger.error(TAG, "setWifiApEnabled" +e.toString());
        }

        return flag;
    }

    public int getStatisticInterval() {
        return statisticInterval;
    }

    public void setStatisticInterval(int interval) {
        this.statisticInterval = interval;
    }

    /**
     * 获取当前AP的状态
     */
    public WifiAPConstants.WifiApState getWifiApState(WifiManager wifiManager) {
        // Reads the raw integer from the hidden getWifiApState and uses its last decimal digit as
        // the enum ordinal, so raw 13 and raw 3 both select constant index 3. A digit beyond the
        // enum's length, or any reflective failure, yields WIFI_AP_STATE_FAILED.
        WifiAPConstants.WifiApState state;
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int tmp = ((Integer) method.invoke(wifiManager)).intValue();

            tmp %= 10;

            state = WifiAPConstants.WifiApState.class.getEnumConstants()[tmp];
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
            state = WifiAPConstants.WifiApState.WIFI_AP_STATE_FAILED;
        }

        return state;
    }

    @Override
    public void onEvent(int pWhat) {
        // Releases the worker's wait only while sharing and for events other than 2. Event 2
        // leaves the worker waiting for another event, an interrupt or a new startWorker.
        if (!WifiApShareController.getInstance(context).isSharing() || pWhat == 2) {
            return;
        }
        working = true;
    }

    class HeartbeatThread extends Thread {
        private HeartbeatThread() {
        }

        @Override
        public void run() {
            super.run();
            Logger.debug(TAG, "Heart Thread Started...");
            // An interrupt only logs and loops again, so clearing heartbeatRunning is the way to
            // end this thread.
            while (heartbeatRunning) {
                try {
                    Thread.sleep(3000);
                    // Posting to the main-looper handler makes refresh run on the main thread
                    // rather than this one.
                    WifiApShareController.getInstance(context).handler.sendEmptyMessage(1);
                    Logger.debug(TAG, "Heart Thread Beating...");
                } catch (InterruptedException e) {
                    Logger.error(TAG, e.toString());
                }
            }
            Logger.debug(TAG, "Heart Thread Stopped...");
        }
    }

    class StatisticThread extends Thread {
        private StatisticThread() {
        }

        @Override
        public void run() {
            super.run();
            // The first interval uses zero usage, so a share number above 15 gives 5000 ms and 15
            // or below gives 500 ms.
            WifiApShareController.getInstance(context).adjustStatisticInterval(0, WifiTrafficStats.getApSettingInfo().getShareNum());
            // Ends by itself when sharing ends; an interrupt only cuts the current sleep short.
            while (WifiApShareController.getInstance(context).isSharing()) {
                try {
                    Thread.sleep(statisticInterval);
                } catch (InterruptedException e) {
                    Logger.error(TAG, e.toString());
                }
                WifiApShareController.getInstance(context).onClientConnected();
            }
        }
    }

    /**
     * Name Finding Thread
     */
    class WorkerThread extends Thread {
        private WorkerThread() {
        }

        public void run() {
            super.run();
            if (lastDeviceList != null) {
                for (int i = 0; i < lastDeviceList.size(); i++) {
                    if (stopped) {
                        return;
                    }
                    DeviceInfo device = lastDeviceList.get(i);
                    // working is cleared before each lookup, then polled every 100 ms until set
                    // again. An interrupt during the wait, or a stop, ends the worker without the
                    // final onDevicesChanged.
                    WifiApShareManager.getInstance(context).working = false;
                    WifiTrafficStats.lookupVendorName(device, WifiApShareManager.this);
                    Logger.debug(TAG, "mWorker got the Device Name for " + device.getMac() + " " + device.getPhoneName());
                    while (!WifiApShareManager.getInstance(context).working) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Logger.error(TAG, e.toString());
                            return;
                        }
                    }
                }
            }

            Logger.debug(TAG, "mWorker finished!");
            // The listener is told a second time once every vendor name has been looked up, after
            // the judge thread's earlier notice.
            if (WifiApShareManager.this.listener != null) {
                WifiApShareManager.this.listener.onDevicesChanged();
            }
        }
    }

    /**
     * Refreshing Thread
     */
    class TimerThread extends Thread {
        private TimerThread() {
        }

        public void run() {
            // Waits for a running judge thread before sleeping, so a new judge is not requested
            // while one is still at work. Each pass then calls refreshDevices, which starts the
            // next judge. The loop ends once stopped is set, including when refreshDevices finds
            // that sharing has ended.
            synchronized (this) {
                super.run();
                while (!stopped) {
                    Logger.debug(TAG, "mTimer is refreshing...");
                    try {
                        if (judgeThread != null && judgeThread.isAlive()) {
                            judgeThread.join();
                        }
                        Thread.sleep(timerInterval);
                    } catch (InterruptedException e) {
                        Logger.error(TAG, e.toString());
                    }
                    refreshDevices(listener);
                }
            }

        }
    }
}
