/*
 * Handles clicks on the app's notifications. Each broadcast first collapses the status bar. If
 * there is no login or no saved main account, it only starts the app's launch activity. Otherwise
 * it branches on the intent action: a fixed callback, a temporary or push callback, a campaign
 * link, or a download result. Each branch builds the target intent, starts it from the receiver
 * context, and reports statistics. onReceive stores the context and intent in fields, and
 * isActionAllowed, the statistics calls and the browser task running on its own thread read them
 * later.
 */
package com.iflytek.notification.client;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.notification.service.FlowSingleBlackNotificationBuilder.CallBackType;

import java.lang.reflect.Method;
import java.util.List;

import unnamed.AccountManager;
import unnamed.ActivityRouter;
import unnamed.CallbackActivityMap;
import unnamed.CampaignManager;
import unnamed.DownloadAppHelper;
import unnamed.StatisticsReporter;
import unnamed.FlowFormatter;
import unnamed.FlowNotifyReporter;
import unnamed.Logger;
import unnamed.TaskCache;
import unnamed.ToastUtil;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Set at the start of every onReceive. Used for the sub-account toast, the campaign and
     * download statistics, and the browser task.
     */
    private Context          appContext         = null;
    /**
     * Kept so that openBrowserTask, running on another thread, can read PUSH_ACTION_URL from the
     * intent that started it.
     */
    private Intent           receivedIntent     = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Both fields are stored before any branch runs, because the helpers read them instead of
        // taking parameters.
        appContext = context;
        receivedIntent = intent;

        // Collapses the notification shade before any activity is started, so the target screen is
        // not hidden behind it.
        NotificationReceiver.collapseStatusBar(context);

        AccountData mainAccount = AccountManager.readAccount();
        boolean isLogin = AccountManager.isLoggedIn();
        Logger.i("NotificationReceiver", System.currentTimeMillis()
        + "NotificationReceiver onReceive，isLogin is:" + isLogin
                + "maiAccount is:"
                + (mainAccount == null ? "null" : "is not null"));
        // A missing main account counts the same as being logged out. Neither case parses the
        // action and neither reports statistics.
        if (!isLogin || mainAccount == null) {
            // 发送启动程序的intent
            Logger.d("NotificationReceiver", "NotificationReceiver onReceive|Not Login");
            Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(startIntent);
        }
        else {
            Logger.d("NotificationReceiver", "NotificationReceiver onReceive|Logined");
            // Fixed callback: EXTRA_KEY_NEXT_ACTION must be the exact name of a CallBackType
            // constant.
            if (intent.getAction().equals("com.iflytek.mobiflow.notification.callback")) {
                Logger.i("NotificationReceiver", "methodName: EXTRA_KEY_NAME info: call back");
                String action = intent.getExtras()
                        .getString("EXTRA_KEY_NEXT_ACTION");
                CallBackType actionType = CallBackType.valueOf(action);
                if (actionType != null) {
                    Intent tIntent = null;
                    DKeyValue.KEY_FT09002_D_BTN dBtn = null;
                    // Each case pairs the activity mapped for that type with the d_btn value to
                    // report. BODY and ADJUST both report home.
                    switch (actionType) {
                        case BODY:
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.BODY));
                            dBtn = DKeyValue.KEY_FT09002_D_BTN.home;
                            break;

                        case SUGGESTION:
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.SUGGESTION));
                            dBtn = DKeyValue.KEY_FT09002_D_BTN.suggest;
                            break;

                        case STATISTICS:
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.STATISTICS));
                            dBtn = DKeyValue.KEY_FT09002_D_BTN.exam;
                            break;

                        case RECHARGE:
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.RECHARGE));
                            tIntent.putExtra("RECHARGE_FROM",
                                    "FROM_TEMP_NOTIFICATION");
                            dBtn = DKeyValue.KEY_FT09002_D_BTN.charge;
                            break;

                        case ADJUST:
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.ADJUST));
                            dBtn = DKeyValue.KEY_FT09002_D_BTN.home;
                            break;

                        case SAFE:
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.SAFE));
                            dBtn = DKeyValue.KEY_FT09002_D_BTN.safe;
                            break;

                        case WIFIAP:
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.WIFIAP));
                            dBtn = DKeyValue.KEY_FT09002_D_BTN.hotspot;
                            break;

                        default:
                            break;
                    }
                    // A type with no case leaves both values null, so nothing is started and
                    // nothing is reported.
                    if (tIntent != null && dBtn != null) {
                        // NEW_TASK is needed because the activity is started from a receiver
                        // context rather than from an activity.
                        tIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        tIntent.putExtra("d_from",
                                DKeyValue.KEY_0001_D_FROM.outer.toString());
                        tIntent.putExtra("KEY_FROM",
                                "FROM_NOTIFICATION");
                        context.startActivity(tIntent);
                        // FT09001 and FT09002 are reported only after a launch has been attempted
                        // from this branch.
                        reportFlowStats(context, dBtn);
                    }
                }
            }
            else if (intent.getAction().equals("com.iflytek.mobiflow.notification.callback.temp")) {
                Logger.i("NotificationReceiver", "methodName: EXTRA_KEY_NAME info: temp call back");
                String nextAction = intent
                        .getExtras()
                        .getString("EXTRA_KEY_NEXT_ACTION");
                // A missing next action ends handling without launching anything or reporting.
                if (nextAction == null) {
                    return;
                }
                DKeyValue.KEY_FT08001_FT09005_D_TYPE actionType = DKeyValue.KEY_FT08001_FT09005_D_TYPE
                        .valueOf(nextAction);
                if (actionType != null) {
                    Intent tIntent = null;

                    // Every usage and night-flow reminder type opens the BODY activity. Only
                    // hotspot opens the WIFIAP activity.
                    switch (actionType) {
                        case yc: {
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.BODY));
                            break;
                        }
                        case yz: {
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.BODY));
                            break;
                        }
                        case ym: {
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.BODY));
                            break;
                        }
                        case main_less_0: {
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.BODY));
                            break;
                        }
                        case main_less_10: {
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.BODY));
                            break;
                        }
                        case main_less_20: {
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.BODY));
                            break;
                        }
                        case main_less_out: {
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.BODY));
                            break;
                        }
                        case sub_less_0: {
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.BODY));
                            break;
                        }
                        case sub_less_10: {
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.BODY));
                            break;
                        }
                        case sub_less_20: {
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.BODY));
                            break;
                        }
                        case sub_less_out: {
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.BODY));
                            break;
                        }
                        case nightflow_change_suggest: {
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.BODY));
                            break;
                        }
                        case hotspot: {
                            tIntent = new Intent(CallbackActivityMap.getActivityName(CallBackType.WIFIAP));
                            break;
                        }
                        case feed_back_reply: {
                            String actionId = intent.getExtras().getString("PUSH_ACTION_ID");
                            Logger.d("NotificationReceiver", "feedback notice actionId = " + actionId);
                            // Only action id "3002" builds an intent. PUSH_ACTION_URL is tried
                            // first as a class name for an explicit intent. If the class is not
                            // found, the same string becomes the intent action. Any other id
                            // leaves the intent null, but the type is still reported below.
                            if ("3002".equals(actionId)) {
                                String urlName = intent.getExtras().getString("PUSH_ACTION_URL");
                                try {
                                    Class<?> cls = Class.forName(urlName);
                                    tIntent = new Intent(context, cls);
                                    tIntent.putExtra("KEY_FROM",
                                            "FROM_TEMP_NOTIFICATION");
                                } catch (ClassNotFoundException e) {
                                    tIntent = new Intent(urlName);
                                }
                            }
                            break;
                        }
                        case push: {
                            String actionId = intent.getExtras().getString("PUSH_ACTION_ID");
                            Logger.d("NotificationReceiver", "push notice actionId = " + actionId);
                            // 打开Activity
                            if ("3002".equals(actionId)) {
                                String urlName = intent.getExtras().getString("PUSH_ACTION_URL");
                                Logger.d("NotificationReceiver", "push notice OpenActivity :" + urlName);
                                if (!TextUtils.isEmpty(urlName)) {
                                    ActivityRouter.open(context, Uri.parse(urlName));
                                }
                                return;
                            }
                            // 打开浏览器
                            else if ("3001".equals(actionId)) {
                                // Opening the browser runs off the receiver thread. The task reads
                                // the URL from the receivedIntent field, not from a local copy.
                                Thread thread = new Thread(openBrowserTask);
                                thread.start();
                                return;
                            }
                            // Push ids other than 3002 and 3001 fall through with a null intent,
                            // so only the report below runs.
                            break;
                        }
                        default:
                            break;
                    }

                    if (tIntent != null) {
                        tIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Extras are added only after the switch has chosen the target, because
                        // putActionExtras varies them by action type.
                        putActionExtras(tIntent, intent, actionType);
                        copyMediaExtras(tIntent, intent);
                        // A target that resolves to no activity is logged instead of crashing the
                        // receiver.
                        try {
                            context.startActivity(tIntent);
                        } catch (ActivityNotFoundException e) {
                            Logger.e("NotificationReceiver", "" + e);
                        }
                    }
                    // Reported for every parsed type that reaches this point, even when no
                    // activity was started. A missing id reads as 0.
                    int notificationId = intent.getExtras().getInt("EXTRA_KEY_NOTIFICATION_ID");
                    FlowNotifyReporter.reportDType(context, actionType, notificationId);
                }
            }else if(intent.getAction().equals("com.iflytek.mobiflow.notification.callback.campaign")){
                // A missing campaign id defaults to 0, and the click is recorded even when the URL
                // is empty.
                final int campaignId = intent.getIntExtra("PUSH_ACTION_ID",0);
                final String nextAction = intent.getStringExtra("PUSH_ACTION_URL");
                CampaignManager.getInstance().onCampaignClicked(campaignId);
                // With a non-empty URL, FT10012 is reported even when isActionAllowed blocks the
                // navigation.
                if(!TextUtils.isEmpty(nextAction)){
                    if(true == isActionAllowed(nextAction)){
                        ActivityRouter.open(context,Uri.parse(nextAction));
                    }

                    StatisticsReporter.report(
                            appContext,
                            "FT10012",
                            "d_from",
                            DKeyValue.KEY_10012_D_CAMPAIGN_ENTER_FROM.notification_bar.toString()
                    );
                }
            }else if (intent.getAction().equals("com.iflytek.mobiflow.download.action")) {
                Logger.i("NotificationReceiver","下载完成点击临时通知栏");
                // Download result: a missing status defaults to -1. Only 5 and 3 are acted on, and
                // every other status does nothing.
                int status = intent.getIntExtra("status",-1);
                if(status == 5){
                    CallBackType actionType = CallBackType
                            .valueOf(intent
                                    .getStringExtra("callback"));
                    Intent tIntent = new Intent(CallbackActivityMap.getActivityName(actionType));
                    // All source extras are forwarded. SINGLE_TOP with CLEAR_TOP reuses an
                    // existing instance of the target instead of stacking a new one.
                    tIntent.putExtras(intent.getExtras());
                    tIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        context.startActivity(tIntent);
                    } catch (ActivityNotFoundException e) {
                        Logger.e("NotificationReceiver", "" + e.toString());
                    }
                    reportNotificationType(appContext, DKeyValue.KEY_FT08001_FT09005_D_TYPE.download_error);
                }
                else if(status == 3){
                    String downLoadUrl = intent.getStringExtra("url");
                    String appName = intent.getStringExtra("title");
                    // The download restarts only when TaskCache moves the URL's task from
                    // completed back to active. download_done is reported either way.
                    if (TaskCache.getInstance().moveCompletedToActive(downLoadUrl))
                        DownloadAppHelper.getInstance(context).download(appName, downLoadUrl);
                    reportNotificationType(appContext, DKeyValue.KEY_FT08001_FT09005_D_TYPE.download_done);
                }
            }
        }
    }

    /**
     * Only actions whose text contains SubAccountAddActivity are checked. They are refused when
     * the saved account already has at least 3 sub-accounts: with 2 the action is allowed, and
     * with 3 a toast is shown and false is returned. A null account or a null sub-account list
     * allows the action.
     */
    private final boolean isActionAllowed(final String action){
        if(action.contains("SubAccountAddActivity")){
            AccountData data = AccountManager.readAccount();
            if(data != null){
                List<AccountData> subAccounts = data.getSubAccountData();
                if (subAccounts != null && subAccounts.size() != 0 && subAccounts.size() >= 3) {
                    ToastUtil.show(appContext, "好友个数已达上限");
                    return false;
                }
            }
        }
        return true;//其他action允许执行
    }

    /**
     * 处理回调intent，传入action
     * 
     * @param tIntent
     * @param srcIntent
     * @param type
     */
    private void putActionExtras(Intent tIntent, Intent srcIntent,
            DKeyValue.KEY_FT08001_FT09005_D_TYPE type) {
        // Push targets get d_from push and the forwarded PUSH_NOTIFICATION_TYPE. Hotspot targets
        // get d_from outer and KEY_FROM. Every other type gets only d_from outer.
        switch (type) {
            case push:
                if (srcIntent != null && tIntent != null) {
                    tIntent.putExtra("d_from",
                            DKeyValue.KEY_0001_D_FROM.push.toString());
                    tIntent.putExtra("PUSH_NOTIFICATION_TYPE",
                            srcIntent.getStringExtra("PUSH_NOTIFICATION_TYPE"));
                }
                break;
            case hotspot:
                // 传递停止热点分享的标记
                boolean isStopHotspotNotify = srcIntent.getExtras().getBoolean(
                        "EXTRA_WIFI_AP_STOP_SHARE", false);
                // The stop-share flag is forwarded only when it is true, so a missing or false
                // source value adds no extra.
                if (isStopHotspotNotify) {
                    tIntent.putExtra("EXTRA_WIFI_AP_STOP_SHARE", true);
                }
                tIntent.putExtra("d_from",
                        DKeyValue.KEY_0001_D_FROM.outer.toString());
                tIntent.putExtra("KEY_FROM",
                        "FROM_NOTIFICATION");
                break;
            default:
                tIntent.putExtra("d_from",
                        DKeyValue.KEY_0001_D_FROM.outer.toString());
                break;
        }
    }

    /*
     * 处理多媒体通知栏回调intent，增加key值
     */
    private void copyMediaExtras(Intent targetIntent, Intent srcIntent) {
        // Both media keys are copied even when they are absent from the source, in which case they
        // are stored as null.
        if (srcIntent == null || targetIntent == null)
            return;
        targetIntent.putExtra("EXTRA_KEY_NEXT_ACTION_MEDIA_TYPE",
                srcIntent
                        .getStringExtra("EXTRA_KEY_NEXT_ACTION_MEDIA_TYPE"));
        targetIntent
                .putExtra(
                        "EXTRA_KEY_NEXT_ACTION_MEDIA_TYPE_USERID",
                        srcIntent
                                .getStringExtra("EXTRA_KEY_NEXT_ACTION_MEDIA_TYPE_USERID"));
    }

    /**
     * Opens PUSH_ACTION_URL with ACTION_VIEW in a new task. A device with no handler only logs the
     * error.
     */
    private Runnable openBrowserTask = new Runnable() {
        @Override
        public void run() {
            Logger.d("NotificationReceiver", "push notice openBrowser");
            Bundle bundle = receivedIntent.getExtras();
            String url = bundle.getString("PUSH_ACTION_URL");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                appContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.e("NotificationReceiver", "push notice openBrowser error: " + e);
            }
        }
    };

    /**
     * Collapses the notification panel by reflection on the "statusbar" system service. Any
     * failure, such as a missing method or a denied call, is logged and never thrown to the
     * caller.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method collapse;
            // 版本号 < = 16 用 collapse(),否则用collapsePanels()
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarService.getClass().getMethod("collapse");
            }
            else {
                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }
            // The chosen method takes no arguments and is invoked on the service object itself.
            collapse.invoke(statusBarService);
        } catch (Exception e) {
            Logger.e("NotificationReceiver", e.getMessage());
        }
    }

    public void reportFlowStats(Context pContext, DKeyValue.KEY_FT09002_D_BTN pDBtn) {
        // no_data is the fallback, so a state outside the four listed constants is reported as
        // no_data.
        String dState = DKeyValue.KEY_FT09001_D_STATE.no_data.toString();
        switch (FlowFormatter.getFlowState()) {
            case FlowFormatter.STATE_NO_DATA:
                dState = DKeyValue.KEY_FT09001_D_STATE.no_data.toString();
                break;
            case FlowFormatter.STATE_LEFT_80_20:
                dState = DKeyValue.KEY_FT09001_D_STATE.left_80_20.toString();
                break;
            case FlowFormatter.STATE_LEFT_20_0:
                dState = DKeyValue.KEY_FT09001_D_STATE.left_20_0.toString();
                break;
            case FlowFormatter.STATE_USED_UP:
                dState = DKeyValue.KEY_FT09001_D_STATE.used_up.toString();
                break;
        }
        // Two events are sent: FT09001 with the current flow state, for example STATE_LEFT_20_0
        // becoming "left_20_0", then FT09002 with the tapped button.
        StatisticsReporter.report(pContext, "FT09001", "d_state", dState);
        StatisticsReporter.report(pContext, "FT09002", "d_btn", pDBtn.toString());
    }

    public void reportNotificationType(Context pContext, DKeyValue.KEY_FT08001_FT09005_D_TYPE pDType) {
        // Sends one FT09005 event whose d_type is the enum constant's name, for example
        // "download_done".
        StatisticsReporter.report(pContext, "FT09005", "d_type", pDType.toString());
    }
}
