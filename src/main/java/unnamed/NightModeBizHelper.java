/*
 * Watches the user's night data mode and suggests switching it on or off, by a system notification
 * when the app is in the background or by a dialog activity when it is in the foreground. A single
 * instance keeps a TelephonyEventListener that must be attached with register() before any events
 * arrive. Each flow event sets the online flag and classifies the remaining night flow into
 * notifyType. Background events then go to handleFlowNotification, while foreground events compare
 * the stored local switch with the online flag and run one of three dialog tasks. The local switch
 * and the night time range live in SettingsManager, and NightModeNotifyStatusMachine allows each
 * notification or dialog type at most once per calendar month.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyJsonFormatData;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyNightModeFlow;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.business.nightpackmode.constant.NightModeNotifyType;
import com.iflytek.mobiflow.business.nightpackmode.view.NigthModeToBeCloseActivity;
import com.iflytek.mobiflow.business.nightpackmode.view.NigthModeToBeCloseDiffentActivity;
import com.iflytek.mobiflow.business.nightpackmode.view.NigthModeToBeOpenActivity;
import com.iflytek.mobiflow.business.nightpackmode.view.NigthModeToBeOpenDiffentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class NightModeBizHelper {

    /**
     * Derived from the class name, so every notification this class posts or cancels uses this one
     * ID, and a newer notification replaces an older one.
     */
    private static final int notificationId = NightModeBizHelper.class.getName().hashCode();
    private final Context appContext;
    private final NotificationHelper2 notifyHelper;
    private final LocalOpenOnlineCloseTask localOpenOnlineCloseTask;
    private final OpenLt10MTask openLt10MTask;
    private final CloseGt50MTask closeGt50MTask;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile NightModeBizHelper instance;
    /**
     * When true, requestNightModeTime queries at once and skips the 24-hour throttle.
     */
    private boolean timeQueryPending = false;
    /**
     * Filled by initLastQueryTimes in the constructor with -1 for the keys "0" and "1".
     */
    private Map<String, Long> lastQueryTimes = new HashMap<>();
    /**
     * Time of the last posted notification, which cancelTempNotification uses for its 2-second
     * cooldown.
     */
    private long lastTempNotifyTime;

    private TelephonyEventListener eventSubscriber = new TelephonyEventListener();
    /**
     * Online flag taken from the latest flow event, and null until an event arrives with hasnight
     * "0" or "1"; queryNightModeFlagForDialog does nothing while it is null.
     */
    private NightModeSettingData nightModeSettingData = null;
    /**
     * Written by onEventMainThread and read by the dialog tasks and by onNightModeFlagChanged,
     * which can run on another thread, so volatile keeps the latest classification visible to
     * them.
     */
    private volatile NightModeNotifyType notifyType = NightModeNotifyType.NONE;

    private NightModeBizHelper(Context context) {
        this.appContext = context;
        this.notifyHelper = new NotificationHelper2(context);
        // For an operator that is not eligible, the stored switch is forced off so later checks
        // cannot act on a stale "on" value.
        if (!isNightModeNeedShow()) {
            //残留设置
            setNightModeSwitch(false);
        }
        initLastQueryTimes();
        // The tasks capture the same context as the helper, and the dialogs they open always use
        // appContext.
        this.localOpenOnlineCloseTask = new LocalOpenOnlineCloseTask(context);
        this.openLt10MTask = new OpenLt10MTask(context);
        this.closeGt50MTask = new CloseGt50MTask(context);
    }

    /**
     * 获取实例对象
     */
    public static NightModeBizHelper getInstance(Context pContext) {
        // Only the first caller's context is stored; contexts passed on later calls are ignored
        // for the life of the process.
        if (instance == null) {
            synchronized (NightModeBizHelper.class) {
                if (instance == null) {
                    instance = new NightModeBizHelper(pContext);
                }
            }
        }
        return instance;
    }

    private void initLastQueryTimes() {
        lastQueryTimes.put("0", -1l);
        lastQueryTimes.put("1", -1l);
    }

    public void register() {
        // Unregistering first means that calling register twice does not subscribe the listener
        // twice with EventBus.
        unregister();
        EventBus.getDefault().register(eventSubscriber);
    }

    public void unregister() {
        // Guarded because EventBus is only asked to unregister a subscriber it actually holds.
        if (EventBus.getDefault().isRegistered(eventSubscriber)) {
            EventBus.getDefault().unregister(eventSubscriber);
        }
    }

    /*
    * 请求查询夜间模式时间
    */
    public void requestNightModeTime(Context context) {
        Logger.debug("NightPackModeBizHelper", "invoke requestQueryNightModeTimeAsyn method");
        // 判断是否已经触发
        if (timeQueryPending) {
            // A pending query bypasses the throttle and does not update the stored request time.
            TelephonyFlowManager.getInstance(context).queryNightModeTime(context);
        } else {
            //防止重复触发更新，24小时
            long current = System.currentTimeMillis();
            // Queries only when TimeUtil.isWithinInterval says the current time is outside
            // 86400000 ms (24 h) of the stored last-request time; the stored default of 0 is used
            // before any request has been recorded.
            if (!TimeUtil.isWithinInterval(current, SettingsManager.getInstance().getLong
                    ("QUERY_NIGHT_MODE_TIME_REQ_TIME", 0L), 86400000L)) {
                Logger.debug("NightPackModeBizHelper", "request requestQueryNightModeTimeAsyn > 24h");
                //满足请求
                TelephonyFlowManager.getInstance(context).queryNightModeTime(context);
                // Stored only after a query is sent, so the 24-hour window counts from the last
                // real request.
                SettingsManager.getInstance().putLong("QUERY_NIGHT_MODE_TIME_REQ_TIME", current);
            } else {
                Logger.debug("NightPackModeBizHelper", "request requestQueryNightModeTimeAsyn <= 24h");
            }
        }
    }

    /*
    * 请求查询夜间模式开关
    */
    public void queryNightModeFlagForDialog(Context context) {
        Logger.debug("NightPackModeBizHelper", "invoke requestQueryNightModeFlagAsynForShowDialog method");
        // Compares the stored local switch with the online flag from the last flow event;
        // onNightModeFlagChanged then picks which dialog task, if any, runs.
        boolean lastNightModeFlag = getNightModeSwitch();
        if (nightModeSettingData != null) {
            boolean currentNightModeFlag = nightModeSettingData.getNightModeFlag();
            onNightModeFlagChanged(lastNightModeFlag, currentNightModeFlag);
        }
    }

    /**
     * 是否是夜间模式时间
     */
    public boolean isInNightModeTime() {
        // False unless the operator is eligible and the switch is on. The stored default "0" does
        // not parse as "HH:mm", so the result stays false until a time range has been saved.
        boolean isValidate = false;
        if (isNightModeNeedShow()) {
            boolean nightModeSwitch = getNightModeSwitch();
            if (nightModeSwitch) {
                String starttime = NightModeStorage.getStartTime();
                String endtime = NightModeStorage.getEndTime();
                String dateFormate = "HH:mm";
                Date date = new Date();
                isValidate = isInTimeRange(date, starttime, endtime, dateFormate);
            }
            Logger.debug("NightPackModeBizHelper", "method isNightModeTimeInValid isValidate =" + isValidate);
        }
        return isValidate;
    }

    /**
     * Compares whole hours only, so minutes in the stored times and in the current time are
     * ignored. A string that does not match the pattern throws ParseException, which is caught,
     * and the result is false.
     */
    public static boolean isInTimeRange(Date nowDate, String starttime, String endtime, String dateFormate) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormate);
        boolean isValidate = false;
        try {
            int start = sdf.parse(starttime).getHours();
            int end = sdf.parse(endtime).getHours();
            int current = nowDate.getHours();
            // Wrapping range, for example start 23:00 and end 08:00: hour 23 or hours 0 to 7 give
            // true, while hours 8 to 22 give false. When start equals end, every hour matches.
            if (start >= end) {
                if ((start <= current && start <= 23) || (current >= 0 && current < end)) {
                    isValidate = true;
                }
            } else {
                // Plain range with the end hour excluded, for example 09:00 to 17:00 gives true
                // for hours 9 to 16.
                if (start <= current && current < end) {
                    isValidate = true;
                }
            }
            Logger.verbose("NightPackModeBizHelper", "method isInValidateTime " + "| start=" + start + ",end=" + end + ",current=" + current + ", isValidate =" + isValidate);
        } catch (ParseException e) {
            Logger.verbose("NightPackModeBizHelper", "ParseException");
        }
        return isValidate;
    }

    /**
     * 发出通知提示
     */
    private boolean handleFlowNotification(NightModeNotifyType nightModeNotifyType) {
        boolean allowed = false;
        boolean nightModeSwitch = getNightModeSwitch();
        Logger.debug("NightPackModeBizHelper", "method handleQueryFlowWithNotification | nightModeNotifyType = "
                + nightModeNotifyType.name() + ", nightModeSwitch = " + nightModeSwitch);
        // NONE and any type whose switch state no longer fits are dropped: the 10M type needs the
        // switch on, the 50M type needs it off, and the local-open/online-close type passes as it
        // is.
        if (NightModeNotifyType.NONE != nightModeNotifyType) {
            //1. 夜间流量已经开启，但是剩余流量<10M
            //2. 夜间流量没有开启，但是剩余流量>50M
            //3. 本地开启，线上关闭
            if ((nightModeSwitch && nightModeNotifyType == NightModeNotifyType.NIGHT_MODE_STATUS_OPEN_AND_LT_THRESHOLD_10M) ||
                    (!nightModeSwitch && nightModeNotifyType == NightModeNotifyType.NIGHT_MODE_STATUS_CLOSE_AND_GT_THRESHOLD_50M) ||
                    nightModeNotifyType == NightModeNotifyType.LOCAL_STATUS_OPEN_AND_ONLINE_STATUS_CLOSE) {
                // A new machine reads the stored month for this type now; shouldNotify records the
                // current month as it returns true, so this month's one notification is used up
                // here.
                NightModeNotifyStatusMachine nightModeNotifyStatusMachine = new NightModeNotifyStatusMachine(nightModeNotifyType);
                allowed = nightModeNotifyStatusMachine.shouldNotify();
                Logger.debug("NightPackModeBizHelper", "method handleQueryFlowWithNotification | nightModeNotifyType = "
                        + nightModeNotifyType.name() + ",isRedict = " + allowed);
                if (allowed) {
                    postTempNotification(nightModeNotifyType);
                }
            }
        }
        return allowed;
    }

    public void showErrorDialog(Context context) {
        showNightModeDialog(context, "error");
    }

    public void showSettingDialog(Context context) {
        showNightModeDialog(context, "setting");
    }

    /**
     * Opens the close dialog when the switch is on and the open dialog when it is off, adding
     * "_on2off" or "_off2on" to the prefix (for example "error_on2off"). Nothing opens for an
     * operator that is not eligible.
     */
    private void showNightModeDialog(Context context, String ubaKeyPrefix) {
        boolean nightModeNeedShow = isNightModeNeedShow();
        boolean nightModeSwitch = getNightModeSwitch();
        Logger.debug("NightPackModeBizHelper", "method showNightModeDialogActivity | isNightModeNeedShow() = "
                + nightModeNeedShow + ", getNightModeSwitch() =" + nightModeSwitch);
        if (nightModeNeedShow) {
            if (nightModeSwitch) {
                Logger.debug("NightPackModeBizHelper", "method showNightModeDialogActivity | startActivity(context, NigthModeToBeCloseActivity.class)");
                // 需要关闭夜间流量
                startDialogActivity(context, NigthModeToBeCloseActivity.class, ubaKeyPrefix + "_on2off");
            } else {
                Logger.debug("NightPackModeBizHelper", "method showNightModeDialogActivity | startActivity(context, NigthModeToBeOpenActivity.class)");
                // 需要开启夜间流量
                startDialogActivity(context, NigthModeToBeOpenActivity.class, ubaKeyPrefix + "_off2on");
            }
        }
    }

    /**
     * Same choice as showNightModeDialog but with the "Diffent" activities. It has no monthly
     * limit, so it opens each time it is called while the operator is eligible.
     */
    public void showDifferentNightModeDialog(Context context, String ubaKeyPrefix) {
        boolean nightModeNeedShow = isNightModeNeedShow();
        boolean nightModeSwitch = getNightModeSwitch();
        Logger.debug("NightPackModeBizHelper", "method showNightModeDialogDiffentActivity | isNightModeNeedShow() = "
                + nightModeNeedShow + ", getNightModeSwitch() =" + nightModeSwitch);
        if (nightModeNeedShow) {
            if (nightModeSwitch) {
                // 需要关闭夜间流量
                startDialogActivity(context, NigthModeToBeCloseDiffentActivity.class, ubaKeyPrefix + "_on2off");
            } else {
                // 需要开启夜间流量
                startDialogActivity(context, NigthModeToBeOpenDiffentActivity.class, ubaKeyPrefix + "_off2on");
            }
        }
    }

    /**
     * Opens a dialog only when notifyType still matches the current switch state, and at most once
     * per calendar month per type through shouldShow. The suffix is "_off" for the close dialog
     * and "_on" for the open dialog, for example "auto_suggest_off".
     */
    public void showNightModeSuggestDialog(Context context, String ubaKeyPrefix) {
        boolean nightModeNeedShow = isNightModeNeedShow();
        boolean nightModeSwitch = getNightModeSwitch();
        boolean nightCloseSuggestNeedShow = false;
        boolean nightOpenSuggestNeedShow = false;
        if (nightModeNeedShow) {
            if (nightModeSwitch) {
                if (notifyType == NightModeNotifyType.NIGHT_MODE_STATUS_OPEN_AND_LT_THRESHOLD_10M) {
                    // 需要关闭夜间流量
                    NightModeNotifyStatusMachine nightModeSuggestOpenStatusMachine =
                            new NightModeNotifyStatusMachine(NightModeNotifyType.NIGHT_MODE_STATUS_OPEN_AND_LT_THRESHOLD_10M);
                    // shouldShow saves the current month when it returns true, so a second call in
                    // the same month returns false.
                    nightOpenSuggestNeedShow = nightModeSuggestOpenStatusMachine.shouldShow();
                    if (nightOpenSuggestNeedShow) {
                        startDialogActivity(context, NigthModeToBeCloseActivity.class, ubaKeyPrefix + "_off");
                    }
                }
            } else {
                if (notifyType == NightModeNotifyType.NIGHT_MODE_STATUS_CLOSE_AND_GT_THRESHOLD_50M) {
                    // 需要打开夜间流量
                    NightModeNotifyStatusMachine nightModeSuggestCloseStatusMachine =
                            new NightModeNotifyStatusMachine(NightModeNotifyType.NIGHT_MODE_STATUS_CLOSE_AND_GT_THRESHOLD_50M);
                    // Stored under the 50M type's own ".show" key, so it is limited separately
                    // from the 10M dialog.
                    nightCloseSuggestNeedShow = nightModeSuggestCloseStatusMachine.shouldShow();
                    if (nightCloseSuggestNeedShow) {
                        startDialogActivity(context, NigthModeToBeOpenActivity.class, ubaKeyPrefix + "_on");
                    }
                }
            }
        }
        Logger.debug("NightPackModeBizHelper", "method showNightModeSuggestDialogActivity | isNightModeNeedShow() = "
                + nightModeNeedShow + ", getNightModeSwitch() =" + nightModeSwitch
                + ", nightCloseSuggestNeedShow = " + nightCloseSuggestNeedShow
                + ",nightOpenSuggestNeedShow = " + nightOpenSuggestNeedShow);
    }

    public void startDialogActivity(Context context, Class<?> clazz, String ubaKeyPrefix) {
        Intent intent = new Intent(context, clazz);
        // The extra is left out for a null or empty prefix.
        if (!TextUtils.isEmpty(ubaKeyPrefix)) {
            intent.putExtra("ubaKeyPrefix", ubaKeyPrefix);
        }
        // NEW_TASK is needed because the context may be the application context rather than an
        // Activity. CLEAR_TOP with SINGLE_TOP reuses an instance of the dialog already on top
        // instead of stacking a duplicate.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 是否需要执行夜间流量任务
     */
    public boolean isNightModeNeedShow() {
        // Eligibility depends only on the operator name containing one fixed substring; a null or
        // empty operator gives false.
        String operator = AccountManager.getUserOperator();
        boolean isValidate = false;
        if (TextUtils.isEmpty(operator)) {
            isValidate = false;
        } else {
            if (operator.contains("移动")) {
                //移动的卡才执行
                isValidate = true;
            }
        }
        Logger.debug("NightPackModeBizHelper", "method isNightModeNeedShow isValidate =" + isValidate);
        return isValidate;
    }

    /**
     * 获取夜间模式的开关
     */
    public boolean getNightModeSwitch() {
        // Local switch persisted in SettingsManager, off until something stores true.
        boolean isValidate = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.NIGHT_MODE_SWITCH", false);
        Logger.debug("NightPackModeBizHelper", "method getNightModeSwitch isValidate =" + isValidate);
        return isValidate;
    }

    /**
     * 设置夜间模式的开关
     */
    public void setNightModeSwitch(boolean open) {
        // Also used by the constructor to clear the switch for operators that are not eligible.
        SettingsManager.getInstance().putBoolean("com.iflytek.mobi.NIGHT_MODE_SWITCH", open);
    }

    /**
     * 取消通知
     */
    public void cancelTempNotification(Context context) {
        long now = System.currentTimeMillis();
        //通知冷却期
        boolean inCooldown = Math.abs(lastTempNotifyTime - now) < 2000L;
        Logger.debug("NightPackModeBizHelper", "method cancelTempNotification "
                + "| Math.abs(mLastPostTempNotiTime-now)<MIN_PEROID  = " + inCooldown);
        if (!inCooldown) {
            NightModeNotifyType[] nightModeNotifyTypes = NightModeNotifyType.values();
            // Each pass cancels the same notificationId, once per NightModeNotifyType value.
            for (int i = 0; i < nightModeNotifyTypes.length; i++) {
                NotificationHelper2.cancelNotification(context, notificationId);
            }
        }
    }

    /**
     * 更新可见性
     */
    public void updateViewVisibility(View view) {
        // Visible only when the operator is eligible, the switch is on and the current hour falls
        // in the saved range. isInNightModeTime repeats the first two checks itself.
        if (isNightModeNeedShow()) {
            if (getNightModeSwitch()) {
                //是否是夜间模式时间
                if (isInNightModeTime()) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            } else {
                view.setVisibility(View.GONE);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    //发出通知提示
    private void postTempNotification(NightModeNotifyType notifyType) {
        Logger.debug("NightPackModeBizHelper", "method postTempNotification ");
        // Recorded before building the notification, so the cancel cooldown starts even when no
        // notification is built.
        lastTempNotifyTime = System.currentTimeMillis();
        Notification notification = null;
        // All three notification kinds report the same UBA type.
        DKeyValue.KEY_FT08001_FT09005_D_TYPE ubaType = DKeyValue.KEY_FT08001_FT09005_D_TYPE.nightflow_change_suggest;
        switch (notifyType) {
            case NIGHT_MODE_STATUS_OPEN_AND_LT_THRESHOLD_10M:
                notification = NotificationHelper.buildNotification(appContext
                        , R.drawable.ic_notify_flow_logo, "请关闭夜间模式!您的夜间流量已不\u2f9c10M", "关闭后将为您24小时统计流量消耗", ubaType);
                break;
            case NIGHT_MODE_STATUS_CLOSE_AND_GT_THRESHOLD_50M:
                notification = NotificationHelper.buildNotification(appContext
                        , R.drawable.ic_notify_flow_logo, "建议开启夜间模式!监测到您夜间流量充\u2f9c", "开启后,23:00~8:00将不统计流量消耗", ubaType);
                break;
            case LOCAL_STATUS_OPEN_AND_ONLINE_STATUS_CLOSE:
                notification = NotificationHelper.buildNotification(appContext
                        , R.drawable.ic_notify_flow_logo, "建议关闭夜间模式!您本月似乎没有夜间包", "关闭后将为您24小时统计流量消耗", ubaType);
                break;
            // NONE builds nothing, so nothing is shown.
            default:
                break;
        }
        if (notification != null) {
            // Adds vibration on top of whatever defaults NotificationHelper set.
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (notification != null) {
            NotificationHelper2.showNotification(appContext, notificationId, notification, ubaType);
        }
    }

    //处理夜间按钮状态改变
    private void onNightModeFlagChanged(boolean lastNightModeFlag, boolean currentNightModeFlag) {
        Logger.debug("NightPackModeBizHelper", "method onEventBackgroundThread in case " +
                "NewTelephonyBizTag.QUERY_NIGHT_MODE_TIME_CMD | Source.SHOW_DIALOG " +
                "|lastNightModeFlag = " + lastNightModeFlag + "| currentNightModeFlag = " + currentNightModeFlag);

        // Cases: local off and online on with the 50M type runs closeGt50MTask; both on with the
        // 10M type runs openLt10MTask; local on and online off runs localOpenOnlineCloseTask.
        // Every other combination does nothing.
        if (!lastNightModeFlag && currentNightModeFlag && notifyType == NightModeNotifyType.NIGHT_MODE_STATUS_CLOSE_AND_GT_THRESHOLD_50M) {
            // 夜间流量，
            // 没有开启，
            // 流量是 > 50M
            // 建议开启的类型，
            // 50M状态还在
            closeGt50MTask.execute();
        } else if (lastNightModeFlag && currentNightModeFlag && notifyType == NightModeNotifyType.NIGHT_MODE_STATUS_OPEN_AND_LT_THRESHOLD_10M) {
            // 夜间流量，
            // 已经开启，
            // 流量是 < 10M
            // 建议关闭类型，
            // <10M状态还在
            openLt10MTask.execute();
        } else if (lastNightModeFlag && !currentNightModeFlag) {
            // 本地开启，线上关闭
            localOpenOnlineCloseTask.execute();
        }
    }

    /**
     * Handles the 50M case by showing the suggestion to turn the mode on. run reads notifyType and
     * the switch at the moment it runs, so a later change can stop the dialog.
     */
    class CloseGt50MTask extends BaseNightModeTask {
        protected String taskName = "ShowDialogForNightModeCloseGt50MTask";

        public CloseGt50MTask(Context context) {
            super(context);
        }

        @Override
        protected void run() {
            // 夜间流量没有开启，流量是 > 50M 建议开启的类型，50M状态还在
            showNightModeSuggestDialog(appContext, "auto_suggest");
        }
    }

    /**
     * Handles the 10M case by showing the suggestion to turn the mode off, with the same monthly
     * limit as CloseGt50MTask.
     */
    class OpenLt10MTask extends BaseNightModeTask {
        protected String taskName = "ShowDialogForNightModeOpenLt10MTask";

        public OpenLt10MTask(Context context) {
            super(context);
        }

        @Override
        protected void run() {
            // 夜间流量已经开启，流量是 < 10M 建议关闭类型，<10M状态还在
            showNightModeSuggestDialog(appContext, "auto_suggest");
        }
    }

    /**
     * Handles the local-on, online-off mismatch with the "Diffent" dialogs and the prefix
     * "auto_different".
     */
    class LocalOpenOnlineCloseTask extends BaseNightModeTask {
        protected String taskName = "ShowDialogForNightModeLocalOpenOnLineCloseTask";

        public LocalOpenOnlineCloseTask(Context context) {
            super(context);
        }

        @Override
        protected void run() {
            showDifferentNightModeDialog(appContext, "auto_different");
        }
    }

    /**
     * 处理事件订阅
     */
    public class TelephonyEventListener {

        //处理夜间模式时间和开关的查询结果
        public void onEventBackgroundThread(BaseResult<TelephonyJsonFormatData> resultEvent) {
            // EventBus calls this method on a background thread because of its name. Type 1062
            // carries the night time range and type 1064 carries the user's online flag; other
            // types are ignored.
            switch (resultEvent.type) {
                case 1062:
                    Logger.debug("NightPackModeBizHelper", "method onEventBackgroundThread | resultEvent.mType = "
                            + resultEvent.type + "|resultEvent.mErrorCode = " + resultEvent.errorCode);
                    // Results with a non-zero errorCode are dropped. On success,
                    // NightModeTimeParser writes the range into NightModeStorage, where
                    // isInNightModeTime reads it.
                    if (resultEvent.errorCode == 0) {
                        TelephonyJsonFormatData telephonyJsonFormatData = resultEvent.data;
                        String jsonData = telephonyJsonFormatData.getJsonStr();
                        if (!TextUtils.isEmpty(jsonData)) {
                            NightModeTimeParser parser = new NightModeTimeParser();
                            parser.parseNightTime(jsonData);
                        }
                    }
                    break;
                case 1064:
                    Logger.debug("NightPackModeBizHelper", "method onEventBackgroundThread | resultEvent.mType = "
                            + resultEvent.type + "|resultEvent.mErrorCode = " + resultEvent.errorCode);
                    if (resultEvent.errorCode == 0) {
                        TelephonyJsonFormatData telephonyJsonFormatData = resultEvent.data;
                        String jsonData = telephonyJsonFormatData.getJsonStr();
                        if (!TextUtils.isEmpty(jsonData)) {
                            // 更新夜间开关,用于手机中的弹出框
                            NightModeFlagParser parser = new NightModeFlagParser();
                            // The parsed flag is compared directly and is not stored in the
                            // nightModeSettingData field, which only flow events update.
                            NightModeSettingData nightModeSettingData = parser.parseNightUserFlag(jsonData);
                            if (nightModeSettingData != null) {
                                boolean lastNightModeFlag = getNightModeSwitch();
                                boolean currentNightModeFlag = nightModeSettingData.getNightModeFlag();
                                onNightModeFlagChanged(lastNightModeFlag, currentNightModeFlag);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * EventBus calls this method on the main thread. Only hasnight values "0" and "1" update
         * the online flag, and any other value leaves it unchanged.
         */
        public void onEventMainThread(TelephonyNightModeFlow telephonyNightModeFlow) {
            String hasNight = telephonyNightModeFlow.getHasnight();
            if (hasNight.equalsIgnoreCase("0")) {
                if (nightModeSettingData == null) {
                    nightModeSettingData = new NightModeSettingData();
                }
                nightModeSettingData.setNightModeFlag(false);
            } else if (hasNight.equalsIgnoreCase("1")) {
                if (nightModeSettingData == null) {
                    nightModeSettingData = new NightModeSettingData();
                }
                nightModeSettingData.setNightModeFlag(true);
            }
            // Example: switch on and leftFlow "8.5" gives the 10M type; switch off and "60" gives
            // the 50M type; switch on and "30" gives NONE; hasnight "0" with the switch on gives
            // LOCAL_STATUS_OPEN_AND_ONLINE_STATUS_CLOSE.
            if (hasNight.equalsIgnoreCase("1")) {
                String leftFlow = telephonyNightModeFlow.getLeftFlow();
                // An unparseable leftFlow resets notifyType to NONE.
                Double flowValue = parseFlowValue(leftFlow);
                // notifyType 准备用于弹出框和通知
                // 获得dialog提醒的类型
                if (flowValue != null) {
                    if (getNightModeSwitch() && flowValue < 10) {
                        // 夜间流量已经开启，流量是 < 10M 建议关闭类型
                        notifyType = NightModeNotifyType.NIGHT_MODE_STATUS_OPEN_AND_LT_THRESHOLD_10M;
                    } else if (!getNightModeSwitch() && flowValue > 50) {
                        // 夜间流量没有开启，流量是 > 50M 建议开启的类型
                        notifyType = NightModeNotifyType.NIGHT_MODE_STATUS_CLOSE_AND_GT_THRESHOLD_50M;
                    } else {
                        // 什么都不提醒
                        notifyType = NightModeNotifyType.NONE;
                    }
                } else {
                    notifyType = NightModeNotifyType.NONE;
                }
            } else if (hasNight.equalsIgnoreCase("0") && getNightModeSwitch()) {
                notifyType = NightModeNotifyType.LOCAL_STATUS_OPEN_AND_ONLINE_STATUS_CLOSE;
            } else {
                // 什么都不提醒
                notifyType = NightModeNotifyType.NONE;
            }
            // In the background the classification goes straight to a notification. In the
            // foreground, the dialog path runs only when the saved account's operator contains the
            // same substring that isNightModeNeedShow checks.
            boolean background = !ActivityChecker.isAppForeground("com.iflytek.mobiflow", appContext);
            Logger.debug("NightPackModeBizHelper", "method onEventBackgroundThread(TelephonyNightModeFlow telephonyNightModeFlow) | background = " + background);
            if (background) {
                handleFlowNotification(notifyType);
            } else {
                String operator = "";
                AccountData mainAccount = AccountManager.readAccount();
                if (mainAccount != null) {
                    operator = mainAccount.getOperator();
                }
                if (operator != null && !operator.equals("") && operator.contains("移动")) {
                    queryNightModeFlagForDialog(appContext);
                }
            }
        }

        /**
         * Returns null for an empty or non-numeric string. The caller treats null as nothing to notify.
         */
        private Double parseFlowValue(String flowValue) {
            // Stays null unless parseDouble succeeds; a NumberFormatException is swallowed.
            Double dFlowValue = null;
            if (!TextUtils.isEmpty(flowValue)) {
                try {
                    dFlowValue = Double.parseDouble(flowValue);
                } catch (NumberFormatException e) {

                }
            }
            return dFlowValue;
        }

    }
}
