/*
 * Runs as a sticky background service that keeps the resident flow notification, the floating flow
 * window and the low-data warnings current, and hands periodic network tasks off to other
 * managers. Start commands are mapped by their task_type extra onto what-codes posted to
 * messageHandler. Its handleMessage runs the work in posting order on one looper thread, so the
 * fields need no locking. updateFlowStatus, refreshLeftFlow and notifyFlowThreshold share
 * lastLeftFlow, the per-month warning flags and forceNotify. onCreate registers the event-bus
 * handler and data observer and queues the first requests; onDestroy releases the notification
 * helper and unregisters both.
 */
package com.iflytek.mobiflow.backgroundservice;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.guardstationlib.media.MobiGuardMediaType;
import com.iflytek.guardstationlib.notification.aidl.NotificationItem;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.business.smsquerydata.SmsSendUBAAdaptor;

import unnamed.AccountManager;
import unnamed.AppStateUtils;
import unnamed.BackgroundUpdater;
import unnamed.BlcNoticeAdapter;
import unnamed.ClientConfigInfoManager;
import unnamed.NetworkUtil;
import unnamed.DataObserverManager;
import unnamed.DateUtils;
import unnamed.DeviceInfoUtil;
import unnamed.StatisticsReporter;
import unnamed.FlowDisplayDataStore;
import unnamed.FlowFormatter;
import unnamed.FlowInfo;
import unnamed.FlowProgressUtil;
import unnamed.FlowQueryManager;
import unnamed.FloatWindowManager;
import unnamed.FloatWindowUtil;
import unnamed.FloatWindowView;
import unnamed.Logger;
import unnamed.MainServiceEventBusHandler;
import unnamed.NightModeBizHelper;
import unnamed.NotificationHelper;
import unnamed.NotificationHelper2;
import unnamed.NotificationManager2;
import unnamed.OperationCampaignBizHelper;
import unnamed.PreMonthFlowData;
import unnamed.PreMonthFlowDataManager;
import unnamed.SettingsManager;
import unnamed.SmsQueryLauncher;
import unnamed.StatisticsDataManager;
import unnamed.WifiNotifyClient;

/**
 * 后台通用服务，主要是发送常驻通知
 */
public class MainService extends Service {
    private static final String LOGTAG = "MainService";

    /**
     * Created in onCreate and released in onDestroy; posts the resident notification built from
     * the current FlowInfo.
     */
    private NotificationHelper2 notificationSender;
    /**
     * Floating window that receives the rounded remaining and locally counted traffic carried by
     * messages 2 and 3.
     */
    private FloatWindowView flowMonitor;
    private Context context;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * service.
     */
    private MainServiceEventBusHandler scheduler;

    public MainService() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can only be started, never bound.
        return null;
    }


    private final int defaultTimeout = 10;
    private final int defaultRetry = 17;

    private int notifyState = 0;
    /**
     * Baseline remaining flow that later drops are measured against; -1 means no baseline, and
     * neither drop rule in updateFlowStatus fires while it is not positive.
     */
    private float lastLeftFlow = -1;
    /**
     * Month the baseline belongs to; a new month replaces the baseline even if the flow went down.
     */
    private String lastMonth = null;

    /**
     * One-shot flags for the main-card 20%, 10% and zero bands: cleared once that warning is
     * shown, set back to true by updateFlowStatus when the month stored under the matching
     * settings key differs from the current one.
     */
    private boolean notifyLess20 = true;
    private boolean notifyLess10 = true;
    private boolean notifyLess0 = true;

    private boolean notifySubLess20 = true;
    private boolean notifySubLess10 = true;
    private boolean notifySubLess0 = true;
    private boolean notifySubLessOut = true;

    /**
     * Set by task 1002 so the next threshold check ignores the one-shot flags; message 9 clears it
     * right after the check.
     */
    private boolean forceNotify = false;

    private long lastRequestTime = 0;
    private long lastUpdateTime = 0;

    /**
     * Persists the month string under the given settings key so the band reset happens at most
     * once per month.
     */
    private void saveSetting(String mString, String mMonth) {
        SettingsManager.getInstance().putString(mString, mMonth);
    }

    /**
     * Returns "0" when nothing has been stored for the key.
     */
    private String loadSetting(String mString) {
        return SettingsManager.getInstance().getString(mString, "0");
    }


    /**
     * Created with the no-argument constructor while the service is constructed, so it runs on
     * that thread's looper, the main thread for a service; every what-code below is handled there
     * one at a time.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 1 queries the main account's flow only when logged in, an account is stored,
            // the network is up and the operator name contains the literal checked here.
            if (msg.what == 1) {
                AccountData mainAccount = AccountManager.readAccount();
                if (AccountManager.isLoggedIn() && mainAccount!= null &&  NetworkUtil.getInstance(getBaseContext()).isConnected()) {
                    String operator = AccountManager.getUserOperator();
                    if (operator != null && operator.contains("移动")) {
                        FlowQueryManager.getInstance(context).queryFlow(1, 1);
                    }
                }
            } else if (msg.what == 2) {
                // Codes 2 and 3 are handled the same way; updateFlowStatus picks one by which drop
                // rule fired, and obj is the float pair {remaining, locally counted}.
                if (SettingsManager.getInstance().isAppFlowRemind()) {
                    float[] temp = (float[]) msg.obj;
                    float currentLeftData = temp[0];
                    float localStatsticsData = temp[1];
                    flowMonitor.updateTraffic(currentLeftData, localStatsticsData);
                }
            } else if (msg.what == 3) {
                if (SettingsManager.getInstance().isAppFlowRemind()) {
                    float[] temp = (float[]) msg.obj;
                    float currentLeftData = temp[0];
                    float localStatsticsData = temp[1];
                    flowMonitor.updateTraffic(currentLeftData, localStatsticsData);
                }
            } else if (msg.what == 4) {
                // Code 4 rebuilds the resident notification, the floating window and the used-up
                // report.
                postResidentNotification();

            } else if (msg.what == 9) {
                // Task 1002 posts 4 and then 9, and the queue keeps that order, so this check sees
                // forceNotify as true and then resets it for later checks.
                notifyFlowThreshold();
                forceNotify = false;

            } else if (msg.what == 5) {
                // Code 5 makes the same query as code 1 but checks the network after the operator
                // and logs each step.
                AccountData mainAccount = AccountManager.readAccount();
                if (AccountManager.isLoggedIn() && mainAccount!= null ) {
                    String operator = AccountManager.getUserOperator();
                    if (operator != null && operator.contains("移动")) {
                        Logger.info(LOGTAG, "QUERY_ADJUST_ACCOUNT_MESSAGE: mobile sim card");
                        if (NetworkUtil.getInstance(getBaseContext()).isConnected()) {
                            Logger.info(LOGTAG, "QUERY_ADJUST_ACCOUNT_MESSAGE: isNetworkConnected");
                            FlowQueryManager.getInstance(context).queryFlow(1, 1);
                        }
                    }
                }
            } else if (msg.what == 6) {
                AccountData mainAccount = AccountManager.readAccount();
                // The preference defaults to true when never set, and onStartCommand checks it too
                // before posting 6.
                if (SettingsManager.getInstance().getBoolean("key_12h_sms_query", true) &&
                        AccountManager.isLoggedIn() && mainAccount != null) {
                    String operator = AccountManager.getUserOperator();
                    // The SMS query runs only for operator names containing either of the two
                    // literals here, marked as a background, automatic query.
                    if (operator != null && (operator.contains("电信") || operator.contains("联通"))) {
                        SmsQueryLauncher.queryAndReport(getBaseContext(),
                                SmsSendUBAAdaptor.IsBackground.background,
                                SmsSendUBAAdaptor.IsManual.auto, operator);
                    }
                }
            } else if (msg.what == 7) {
                AccountData mainAccount = AccountManager.readAccount();
                // Code 7 issues one sub-flow query per sub-account; an empty list or no main
                // account does nothing, and no network only logs.
                if (mainAccount != null && mainAccount.getSubAccountData().size() != 0) {
                    if (NetworkUtil.getInstance(getBaseContext()).isConnected()) {
                        for (AccountData data : mainAccount.getSubAccountData()) {
                            FlowQueryManager.getInstance(context).querySubFlow(1, 1, data);
                        }
                    } else {
                        Logger.info(LOGTAG, "QUERY_ADJUST_SUB_ACCOUNT_MESSAGE: network is disconnected");
                    }
                }
            } else if (msg.what == 8) {
                Logger.debug(LOGTAG, "REQUEST_PUSH_MESSAGE");
                // Dropping queued duplicates makes a burst of push requests collapse into this one
                // call.
                messageHandler.removeMessages(8);

                BlcNoticeAdapter.getInstance(context).requestNotices();
            } else if (msg.what == 10) {
                // Code 10 uploads operator info only with a network and complete user info; arg1
                // == 1 forces the upload, otherwise needUploadOperatorInfo decides.
                boolean isNetworkConnected = NetworkUtil.getInstance(MainService.this).isConnected();
                if (isNetworkConnected) {
                    boolean flagOperatorCheck = false;
                    if (AccountManager.hasCompleteUserInfo()) {
                        if (msg.arg1 == 1) {
                            flagOperatorCheck = true;
                        }
                        else {
                            flagOperatorCheck = AccountManager.needUploadOperatorInfo();
                        }
                    }

                    if (flagOperatorCheck) {
                        Logger.info(LOGTAG, "Check Operator Info");
                        AccountManager.uploadOperatorInfo(MainService.this);
                    }
                    else {
                        Logger.info(LOGTAG, "ignore Check Operator Info");
                    }
                }
            } else if (msg.what == 12) {
                // Code 12 refreshes client configuration from the server.
                ClientConfigInfoManager.getInstance(MainService.this).queryFromServer();
            } else if (msg.what == 13) {
                Logger.info(LOGTAG, "MSG_COMMON_WIFI_REQUEST");
                // Code 13 fetches the Wi-Fi configuration before uploading the common Wi-Fi info.
                WifiNotifyClient.getInstance(context).requestConfiguration();
                WifiNotifyClient.getInstance(context).uploadCommonWifiInfo();
            } else if (msg.what == 14) {
                // Code 14 requests campaign info and night-mode times together.
                OperationCampaignBizHelper.getInstance(context).requestCampaignInfo(context);
                NightModeBizHelper.getInstance(context).requestNightModeTime(context);
            } else if (msg.what == 16) {
                // Same duplicate-dropping as code 8, applied to the daily notices.
                messageHandler.removeMessages(16);
                NotificationManager2.getInstance(context).postDailyNotices();
            } else if (msg.what == 17) {
                // Same duplicate-dropping, applied to cancelling invalid notices.
                messageHandler.removeMessages(17);
                NotificationManager2.getInstance(context).cancelInvalidNotices();
            }
            else if (msg.what == 18) {
                // Code 18 runs the background updater on this thread.
                BackgroundUpdater.getInstance(context).runUpdate();
            }
            else if (msg.what == 19) {
                // Code 19 re-evaluates the remaining flow and may post code 2 or 3.
                updateFlowStatus();
            }
        }
    };

    /**
     * Installed with DataObserverManager in onCreate and replaced with null in onDestroy.
     */
    private DataObserverManager.DataObserver networkListener = new DataObserverManager.DataObserver() {

    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything is queued; the handler and helpers use it as their Context.
        context = this;
        notificationSender = new NotificationHelper2(this);

        Logger.info(LOGTAG, "MainService,onCreate");
        flowMonitor = FloatWindowManager.getInstance(getApplicationContext());

        initStatus();

        scheduler = new MainServiceEventBusHandler(this);
        // Must be matched by unregister in onDestroy.
        scheduler.register();

        Logger.info(LOGTAG, "延时5s发送常驻通知");
        // Delayed by 5 s, while the four requests below are posted at once and so are handled
        // first.
        messageHandler.sendEmptyMessageDelayed(4, 5 * 1000);

        requestCampaignAndNightModeInfo();
        requestClientConfig();
        requestPushMessage();
        requestDailyNotices();

        DataObserverManager.getInstance().setDataObserver(networkListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the sticky service, and then nothing is
        // queued.
        if (intent!=null){
            // A missing extra gives -1 and falls into default, so nothing is done.
            int type = intent.getIntExtra("task_type", -1);
            long changedData = intent.getLongExtra("CHANGED_DATA", 0);
            Logger.info(LOGTAG, "onStartCommand: type = "+type);

            switch (type){
                // Task 1001 makes sure the notification helper's service runs, then rebuilds the
                // resident notification 5 s later.
                case 1001:{
                    Logger.info(LOGTAG, "MainService接到发送通知请求");
                    //刷新通知
                    notificationSender.ensureServiceRunning();
                    Message msg = messageHandler.obtainMessage(4);
                    //启动定时
                    messageHandler.sendMessageDelayed(msg, 5 * 1000);
                    break;
                }

                case 1002:{
                    //强制通知
                    forceNotify = true;
                    messageHandler.sendEmptyMessage(4);
                    messageHandler.sendEmptyMessage(9);
                    break;
                }

                case 1003:{
                    // Only a change above 100 refreshes the notification and flow status, while
                    // the Wi-Fi client is told of every change, including 0.
                    if (changedData > 100){
                        messageHandler.sendEmptyMessage(4);
                        messageHandler.sendEmptyMessage(19);
                    }
                    WifiNotifyClient.getInstance(context).onFlowChanged(changedData);
                    break;
                }
                case 1004: {
                    // Flow queries are queued only once the user's info is complete.
                    if (AccountManager.hasCompleteUserInfo()) {
                        messageHandler.sendEmptyMessage(1);
                    }
                    break;
                }
                case 1005: {
                    if (AccountManager.hasCompleteUserInfo()) {
                        messageHandler.sendEmptyMessage(5);
                    }
                    break;
                }
                case 1006: {
                    // Task 1006 checks the periodic SMS query setting before posting code 6.
                    if (SettingsManager.getInstance().getBoolean("key_12h_sms_query", true)) {
                        messageHandler.sendEmptyMessage(6);
                    }
                    break;
                }
                case 1007: {
                    // Task 1007 queues flow queries for all sub-accounts.
                    messageHandler.sendEmptyMessage(7);
                    break;
                }

                case 1009:{
                    Logger.info(LOGTAG, "try Check Operator Info, from per day task");
                    // The daily task 1009 runs the non-forced operator check plus config, Wi-Fi,
                    // campaign and push requests.
                    requestOperatorCheck(false);
                    requestClientConfig();
                    requestWifiCheck();
                    requestCampaignAndNightModeInfo();
                    requestPushMessage();
                    break;
                }
                case 1010:{

                    Logger.info(LOGTAG, "try Check Operator Info, from connectivity change");
                    // Task 1010 repeats task 1009 and also requests daily notices and resets the
                    // drop baseline from fresh data.
                    requestOperatorCheck(false);//接收网络连接变化消息,重新判断是否重新校验运营商信息
                    requestClientConfig();
                    requestWifiCheck();
                    requestCampaignAndNightModeInfo();
                    requestPushMessage();
                    requestDailyNotices();
                    refreshLeftFlow();
                    break;
                }
                case 1011:{
                    Logger.info(LOGTAG, "try Check Operator Info, from dialog click");
                    // Task 1011 forces the operator upload, bypassing needUploadOperatorInfo.
                    requestOperatorCheck(true);//接收主动触发流量校验消息
                    break;
                }
                case 1012:{
                    requestDailyNotices();
                    break;
                }
                case 1013:{
                    // Task 1013 runs the background updater through the handler.
                    messageHandler.sendEmptyMessage(18);
                    break;
                }
                case 1014:{
                    Logger.info(LOGTAG, "start TASK_ONE_DAY_1");
                    // Task 1014 clears invalid notices.
                    requestCancelInvalidNotices();
                    break;
                }
                default:
                    break;
            }

        }
        // START_STICKY is handed to the base implementation, whose return value is used.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the notification helper before unregistering the event-bus handler and clearing
        // the data observer.
        releaseResources();

        scheduler.unregister();
        DataObserverManager.getInstance().setDataObserver(null);
    }

    private void initStatus() {
    }

    /**
     * Compares the remaining flow with lastLeftFlow and posts code 2 or 3 to the floating window
     * once it has dropped enough; runs only while the in-app flow reminder is on.
     */
    private void updateFlowStatus() {
        if (SettingsManager.getInstance().isAppFlowRemind()) {
            // A usedState or totalState of 0 marks that value as unavailable, and then the whole
            // update is skipped.
            FlowInfo data = FlowDisplayDataStore.getInstance().loadMainDisplayData();
            float usedFlow = data.getUsedFlow();
            float totalFlow = data.getTotalFlow();
            int usedState = data.getUsedState();
            int totalState = data.getTotalState();

            //重新决策数据是否可用
            if (usedState != 0 && totalState != 0){
                //当前显示的流量数据
                float mainUiDataTotal = totalFlow;
                Logger.info(LOGTAG, "流量总量是：" + mainUiDataTotal);
                float mainUiDataUsed = usedFlow;
                Logger.info(LOGTAG, "流量使用量是：" + mainUiDataUsed);
                float mainUiDataLeft = mainUiDataTotal - mainUiDataUsed;

                // The local traffic counter is converted to megabytes and treated as usage not yet
                // included in the operator's figures.
                float localStatsticsData = FlowFormatter.toMegabytes(StatisticsDataManager
                        .getInstance().getTotalSum());
                Logger.info(LOGTAG, "本地统计流量是：" + localStatsticsData);
                //当前剩余流量是：用运营商数据得到的剩余流量-本地统计的流量（使用流量）
                float currentLeftData = mainUiDataLeft - localStatsticsData;
                Logger.info(LOGTAG, "当前剩余流量是：" + currentLeftData);

                String currentMonth = DateUtils.currentYearMonth();
                // The baseline only moves up here, or resets in a new month; e.g. baseline 300,
                // current 320 gives baseline 320, while current 250 keeps 300 so the drop can be
                // measured.
                if (lastLeftFlow < currentLeftData || !currentMonth.equals(lastMonth)) {
                    lastMonth = currentMonth;
                    lastLeftFlow = currentLeftData;
                }

                // Re-arms each warning band the first time this runs in a new month and stores the
                // month, so the reset happens once per month.
                if (!currentMonth.equals(loadSetting("SETTING_NOTIFICATE_LESS_20"))) {
                    notifyLess20 = true;
                    saveSetting("SETTING_NOTIFICATE_LESS_20", currentMonth);
                }
                if (!currentMonth.equals(loadSetting("SETTING_NOTIFICATE_LESS_10"))) {
                    notifyLess10 = true;
                    saveSetting("SETTING_NOTIFICATE_LESS_10", currentMonth);
                }
                if (!currentMonth.equals(loadSetting("SETTING_NOTIFICATE_LESS_0"))) {
                    notifyLess0 = true;
                    saveSetting("SETTING_NOTIFICATE_LESS_0", currentMonth);
                }

                // subcard
                if (!currentMonth.equals(loadSetting("SETTING_SUBCARDNOTIFICATE_LESS_20"))) {
                    notifySubLess20 = true;
                    saveSetting("SETTING_SUBCARDNOTIFICATE_LESS_20", currentMonth);
                }
                if (!currentMonth.equals(loadSetting("SETTING_SUBCARDNOTIFICATE_LESS_10"))) {
                    notifySubLess10 = true;
                    saveSetting("SETTING_SUBCARDNOTIFICATE_LESS_10", currentMonth);
                }
                if (!currentMonth.equals(loadSetting("SETTING_SUBCARDNOTIFICATE_LESS_0"))) {
                    notifySubLess0 = true;
                    saveSetting("SETTING_SUBCARDNOTIFICATE_LESS_0", currentMonth);
                }
                if (!currentMonth.equals(loadSetting("SETTING_SUBCARDNOTIFICATE_LESS_OUT"))) {
                    notifySubLessOut = true;
                    saveSetting("SETTING_SUBCARDNOTIFICATE_LESS_OUT", currentMonth);
                }

                // At or above 100 a warning needs a 10% drop (baseline 200 fires at 180 or less);
                // between 0 and 100 it needs a fixed drop of 10 (baseline 50 fires at 40 or less).
                if (lastLeftFlow >= 100) {
                    if (currentLeftData <= 0.9 * lastLeftFlow) {
                        // Values are rounded before being sent, and the baseline moves to the new
                        // value so the next warning needs another full drop.
                        float[] temp = {FlowFormatter.roundFlow(currentLeftData), FlowFormatter.roundFlow(localStatsticsData)};

                        Message msg = new Message();
                        msg.obj = temp;
                        msg.what = 2;
                        messageHandler.sendMessage(msg);

                        lastLeftFlow = currentLeftData;
                    }
                } else if (lastLeftFlow > 0 && lastLeftFlow < 100) {
                    if (currentLeftData <= lastLeftFlow - 10) {
                        float[] temp = {FlowFormatter.roundFlow(currentLeftData), FlowFormatter.roundFlow(localStatsticsData)};

                        Message msg = new Message();
                        msg.obj = temp;
                        msg.what = 3;
                        messageHandler.sendMessage(msg);

                        lastLeftFlow = currentLeftData;
                    }
                }
            }
        }
    }

    /**
     * Resets the baseline to the remaining flow computed from fresh data after a connectivity
     * change, without sending anything; skipped when no network or either value is unavailable.
     */
    private void refreshLeftFlow(){
        if (NetworkUtil.isNetworkAvailable(context)) {
            FlowInfo data = FlowDisplayDataStore.getInstance().loadMainDisplayData();
            float usedFlow = data.getUsedFlow();
            float totalFlow = data.getTotalFlow();
            int usedState = data.getUsedState();
            int totalState = data.getTotalState();

            if (usedState == 0 || totalState == 0){
                return;
            }

            //当前显示的流量数据
            float mainUiDataLeft = totalFlow - usedFlow;

            float localStatsticsData = FlowFormatter.toMegabytes(StatisticsDataManager
                    .getInstance().getTotalSum());
            //当前剩余流量是：用运营商数据得到的剩余流量-本地统计的流量（使用流量）
            float currentLeftData = mainUiDataLeft - localStatsticsData;
            // Unlike updateFlowStatus, this sets the baseline directly, so it can go down and the
            // next drop is measured from here.
            lastLeftFlow = currentLeftData;

        }
    }

    /**
     * Picks a warning band from remaining = total − (used + local) and shows the matching
     * notification; each band warns once a month unless forceNotify is set.
     */
    private void notifyFlowThreshold() {
        // With no stored account there is no user id for the notification id, so nothing happens.
        if (AccountManager.readAccount() == null) {
            return;
        }
        FlowInfo data = FlowDisplayDataStore.getInstance().loadMainDisplayData();
        float usedFlow = data.getUsedFlow();
        float totalFlow = data.getTotalFlow();
        int usedState = data.getUsedState();
        int totalState = data.getTotalState();

        if (usedState == 0 || totalState == 0){
            return;
        }

        // Every flow warning for one account uses this one id.
        int notificationId = AccountManager.readAccount().getUserId().hashCode();

        float localStatsticsData = FlowFormatter.toMegabytes(StatisticsDataManager
                .getInstance().getTotalSum());
        //当前剩余流量是：用运营商数据得到的剩余流量-本地统计的流量（使用流量）
        float usedWithLocal = usedFlow + localStatsticsData;
        // E.g. total 1000, used 850, local 20: remaining 130, which is 13% and falls in the [10%,
        // 20%) band.
        float mainCardRemainData = totalFlow - usedWithLocal;
        if (mainCardRemainData >= 0.1 * (totalFlow)
                && mainCardRemainData < 0.2 * (totalFlow)
                && (forceNotify || notifyLess20)) {
            // The three band warnings also need the notification-status setting on; an unchanged
            // one-shot flag keeps the band armed when it is off.
            if (SettingsManager.getInstance().isNotifyStatusRemind()) {
                String[] currentLeft = FlowFormatter.formatFlow(mainCardRemainData);
                if (AccountManager.readAccount() !=null){
                    showFlowNotification(notificationId, R.drawable.ic_notify_warning, "您本月套餐剩余流量已不足20%",
                            buildNotifyText(currentLeft[1], currentLeft[0]), DKeyValue.KEY_FT08001_FT09005_D_TYPE.main_less_20,
                            MobiGuardMediaType.MAINCARD_LT_20, AccountManager.readAccount().getUserId());
                    notifyLess20 = false;
                }
            }
        } else if (mainCardRemainData > 0
                && mainCardRemainData < 0.1 * (totalFlow)
                && (forceNotify || notifyLess10)) {
            // Remaining strictly between 0 and 10% of the total, e.g. 50 of 1000.
            if (SettingsManager.getInstance().isNotifyStatusRemind()) {
                String[] currentLeft = FlowFormatter.formatFlow(mainCardRemainData);
                if (AccountManager.readAccount() !=null){
                    showFlowNotification(notificationId, R.drawable.ic_notify_warning, "您本月套餐剩余流量已不足10%",
                            buildNotifyText(currentLeft[1], currentLeft[0]), DKeyValue.KEY_FT08001_FT09005_D_TYPE.main_less_10,
                            MobiGuardMediaType.MAINCARD_LT_10, AccountManager.readAccount().getUserId());
                    notifyLess10 = false;
                }
            }
        } else if (FlowFormatter.isEqual(mainCardRemainData, 0)
                && (forceNotify || notifyLess0)) {
            // FlowFormatter.isEqual decides when the remaining flow counts as exactly zero.
            if (SettingsManager.getInstance().isNotifyStatusRemind()) {
                String[] currentLeft = FlowFormatter.formatFlow(mainCardRemainData);
                if (AccountManager.readAccount() !=null){
                    showFlowNotification(notificationId, R.drawable.ic_notify_warning, "您本月套餐流量余额不足10%",
                            buildNotifyText(currentLeft[1], currentLeft[0]), DKeyValue.KEY_FT08001_FT09005_D_TYPE.main_less_0,
                            MobiGuardMediaType.MAINCARD_LT_10, AccountManager.readAccount().getUserId());
                    notifyLess0 = false;
                }
            }
        } else if (mainCardRemainData < 0) {
            // A forced check shows the exceeded warning at once, whatever the settings or
            // baseline.
            if (forceNotify) {
                String[] currentLeft = FlowFormatter.formatFlow(mainCardRemainData);
                if (AccountManager.readAccount() !=null){
                    showFlowNotification(notificationId, R.drawable.ic_notify_exceed, "您本月套餐流量已超出",
                            buildNotifyText(currentLeft[1], currentLeft[0]), DKeyValue.KEY_FT08001_FT09005_D_TYPE.main_less_out,
                            MobiGuardMediaType.MAINCARD_LT_0, AccountManager.readAccount().getUserId());
                }
            } else if (mainCardRemainData <= lastLeftFlow - 10) {
                // An unforced exceeded warning needs the remaining flow at least 10 below the
                // baseline and at least 10 MB of local traffic, and is shown only with the in-app
                // flow reminder on.
                if (localStatsticsData >= 10) {
                    if (forceNotify) {
                        String[] currentLeft = FlowFormatter.formatFlow(mainCardRemainData);
                        if (AccountManager.readAccount() !=null){
                            showFlowNotification(notificationId, R.drawable.ic_notify_exceed, "您本月套餐流量已超出",
                                    buildNotifyText(currentLeft[1], currentLeft[0]), DKeyValue.KEY_FT08001_FT09005_D_TYPE.main_less_out,
                                    MobiGuardMediaType.MAINCARD_LT_0, AccountManager.readAccount().getUserId());
                        }
                    } else {
                        if (SettingsManager.getInstance().isAppFlowRemind()) {
                            String[] currentLeft = FlowFormatter.formatFlow(mainCardRemainData);
                            if (AccountManager.readAccount() !=null){
                                showFlowNotification(notificationId, R.drawable.ic_notify_exceed, "您本月套餐流量已超出",
                                        buildNotifyText(currentLeft[1], currentLeft[0]), DKeyValue.KEY_FT08001_FT09005_D_TYPE.main_less_out,
                                        MobiGuardMediaType.MAINCARD_LT_0, AccountManager.readAccount().getUserId());
                            }
                        }
                    }
                    // The baseline follows the negative remaining flow either way, so the next
                    // exceeded warning needs a further drop of 10.
                    lastLeftFlow = mainCardRemainData;
                } else {
                    lastLeftFlow = mainCardRemainData;
                }
            }
        }
    }

    /**
     * Called from onDestroy.
     */
    private void releaseResources() {
        notificationSender.release();
    }

    /**
     * Builds the notification with the tracking type, media type and user id as extras, adds
     * vibration and posts it under the given id.
     */
    private void showFlowNotification(int id, int icon, String tiltle, String content, DKeyValue.KEY_FT08001_FT09005_D_TYPE pType,
                                      MobiGuardMediaType mobiGuardMediaType, String userId) {
        Notification notification = NotificationHelper.buildNotificationWithExtras(this, icon,  tiltle,
                content, pType, mobiGuardMediaType, userId, id);
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        NotificationHelper2.showNotification(this, id, notification, pType);
    }

    /**
     * formatFlow returns the unit at index 0 and the value at index 1, so callers pass them in
     * reverse order.
     */
    private String buildNotifyText(String value, String unit) {
        String text = null;
        // For the operator that AppStateUtils.isMobileOperator accepts, the text offers to read
        // the details aloud; otherwise it offers to show them.
        if (AppStateUtils.isMobileOperator(DeviceInfoUtil.getOperatorName(getApplication()))) {
            text = "您当前套餐剩余流量为" + value + unit + "，点击播报详情";
        } else {
            text = "您当前套餐剩余流量为" + value + unit + "，点击查看详情";
        }
        return text;
    }

    /**
     * Handles code 4: posts the resident notification, refreshes the floating window and reports a
     * used-up state; nothing happens unless the user is logged in and notification status is on.
     */
    private void postResidentNotification() {
        Logger.info(LOGTAG, "postResidentNotification");
        Logger.info(LOGTAG, "AccountDataManager.isLogin():" + AccountManager.isLoggedIn());
        if (!SettingsManager.getInstance().isNotifyStatusRemind() ||
                 !AccountManager.isLoggedIn()) {
            return;
        }

        //当前显示的流量数据
        FlowInfo data = FlowDisplayDataStore.getInstance().loadMainDisplayData();
        // The notification is built from FlowInfo as loaded, without the local traffic counter.
        NotificationItem notiItem = NotificationHelper.buildFlowNotification(data);
        //获取数据，发送通知
        Logger.info(LOGTAG, "data!= null获取数据，发送通知");
        notificationSender.postNotification(notiItem);
        updateFloatingWindow();// 如果悬浮窗口打开，更新

        // Reports from the same snapshot the notification was built from.
        reportFlowStatus(data);
    }

    /**
     * Reports event FT08003 when used flow, including local traffic, reaches the used-up state;
     * unavailable data counts as STATE_NO_DATA and reports nothing.
     */
    private void reportFlowStatus(FlowInfo flowInfo){

        float usedFlow = flowInfo.getUsedFlow();
        usedFlow += FlowFormatter.toMegabytes(StatisticsDataManager.getInstance().getTotalSum());
        float totalFlow = flowInfo.getTotalFlow();

        int usedState = flowInfo.getUsedState();
        int totalState = flowInfo.getTotalState();

        int borderType = FlowFormatter.STATE_NO_DATA;
        if (usedState != 0 && totalState != 0) {
            borderType = FlowProgressUtil.getFlowState(totalFlow, usedFlow, totalFlow - usedFlow);
        }
        if (borderType == FlowFormatter.STATE_USED_UP){
            //上报超出任务
            StatisticsReporter.report(getApplicationContext(), "FT08003");
        }
        return;
    }

    /**
     * Runs only when the floating window is shown and the user is logged in; this path requires
     * both states to equal 1, a stricter test than the nonzero check elsewhere.
     */
    private void updateFloatingWindow() {

        if (FloatWindowUtil.isFloatWindowShown() && AccountManager.isLoggedIn()) {
            Logger.info(LOGTAG, "设置项打开并且登陆了，显示状态栏悬浮窗");
            //获取自然月的剩余预存量
            PreMonthFlowData preMonthFlowData = PreMonthFlowDataManager
                    .getInstance().getMainCardPreMonthFlowData();
            float preMonthLeftFlow = preMonthFlowData.getLeftFlow();

            float left;
            float total;

            //当前显示的流量数据
            FlowInfo data = FlowDisplayDataStore.getInstance().loadMainDisplayData();

            //如果主数据不可用，则清空显示
            if (1 != data.getTotalState() ||
                    1 !=  data.getUsedState()){
                // Shows 0 of 0 when either value is unavailable.
                FloatWindowUtil.updateFloatWindow(context, 0, 0);
                return;
            }

            float mainUiDataTotal = data.getTotalFlow();

            float mainUiDataUsed = data.getUsedFlow();

            //本地统计的流量
            float localStatsticsData = FlowFormatter.toMegabytes(StatisticsDataManager
                    .getInstance().getTotalSum());

            // E.g. total 1024, carried-over 200, used 600, local 24 gives 600 left of 1024; the
            // carried-over amount raises left but not total.
            left = mainUiDataTotal + preMonthLeftFlow - mainUiDataUsed
                    - localStatsticsData;
            total = mainUiDataTotal;

            FloatWindowUtil.updateFloatWindow(context, left, total);
        }
    }

    /**
     * arg1 = 1 makes code 10 upload unconditionally; 0 leaves the decision to
     * needUploadOperatorInfo.
     */
    private void requestOperatorCheck(boolean flagForce) {
        Message newMsg = messageHandler.obtainMessage(10);
        if (flagForce) {
            newMsg.arg1 = 1;
        }
        else {
            newMsg.arg1 = 0;
        }
        messageHandler.sendMessage(newMsg);
    }


    private void requestClientConfig() {
        // All request helpers below only post a what-code, so the work always runs on the
        // handler's thread.
        messageHandler.sendEmptyMessage(12);
    }


    private void requestWifiCheck() {
        messageHandler.sendEmptyMessage(13);
    }

    private void requestCampaignAndNightModeInfo() {
        messageHandler.sendEmptyMessage(14);
    }

    private void requestPushMessage() {
        // Repeated calls collapse in the handler, which removes any pending code 8 when one runs.
        messageHandler.sendEmptyMessage(8);
    }

    private void requestCancelInvalidNotices() {
        // Code 17 also drops queued duplicates when it runs.
        messageHandler.sendEmptyMessage(17);
    }

    private void requestDailyNotices() {
        messageHandler.sendEmptyMessage(16);
    }
}
