/*
 * Turns EventBus query results into stored flow display data, refresh events, statistics reports
 * and sub-card warning notifications. initialize must run first: getInstance returns null until
 * then, and the private constructor registers the instance with EventBus so its onEvent methods
 * receive events. A main-card result is saved through FlowDisplayDataStore, then MainService is
 * started with task_type 1002, the monthly statistics sum may be reset, and a RefreshFlowEvent is
 * posted. A sub-card result is saved under its user id and may schedule one of four notification
 * tasks, chosen by how much flow is left. A MonthResetEvent zeroes the used flow of the main card
 * and of each sub card whose used value is marked valid.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.business.flow.data.QueryFlowData;
import com.iflytek.guardstationlib.media.MobiGuardMediaType;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.MainApp;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.backgroundservice.MainService;
import com.iflytek.mobiflow.query.QueryActivity;

import java.util.List;

/**
 * 账户控制
 */
public class FlowDisplayDataController {


    /**
     * 初始化FlowDisplayDataController实例
     */
    public static synchronized void initialize(Context context) {
        // Each call builds and registers a new controller. It keeps the application context, not
        // the caller's, because the instance lives on after the caller.
        instance = new FlowDisplayDataController(context.getApplicationContext());
    }


    /**
     * 返回FlowDisplayDataController实例
     */
    public static FlowDisplayDataController getInstance() {
        // Returns null until initialize has run.
        return instance;
    }

    /**
     * 查询boss数据
     */
    public boolean queryAccount(Context mContext, AccountData accountData, boolean manual) {
        // A manual query passes 0 as the first argument and an automatic one passes 1. The boolean
        // from FlowQueryManager is returned unchanged.
        if (FlowQueryManager.getInstance(mContext).queryFlow(manual ? 0 : 1, 0)) {
            return true;
        }
        return false;
    }

    /**
     * 查询关联卡boss数据
     */
    public boolean querySubAccount(AccountData accountData) {
        // Both numeric arguments are 0 and the sub account is handed to querySubFlow. The boolean
        // is returned unchanged.
        if (FlowQueryManager.getInstance(context).querySubFlow(0, 0, accountData)) {
            return true;
        }
        return false;
    }

    /**
     * 收到查询结果事件
     * @param event
     */
    public void onEvent(QueryFlowResult event) {
        // A success is routed by comparing the stored main account's user id with the result's: a
        // match takes the main-card path, and any other id is stored as a sub card under the
        // result's own id. When no main account is stored, a successful result is dropped and
        // nothing is reported. Any nonzero errorCode posts StopRefreshEvent instead.
        AccountData mainAccount = AccountManager.readAccount();
        if (event.errorCode == 0) {
            if (mainAccount != null) {
                if (mainAccount.getUserId().equals(event.data.getUserId())) {//主卡
                    // Records the current month index as the month of the last successful query.
                    DateUtils.recordDate("com.iflytek.mobiSETTING_LAST_BOSS_QUERY_MONTH", DateUtils.currentMonthIndex());
                    FlowDisplayDataStore.getInstance().saveFlowData(event.data, context);
                    // Runs only after the new values are saved.
                    startQueryService();
                    if (null != event.data.getmUsedFlow()) {
                        // The monthly statistics sum is reset only when the result carries a
                        // used-flow value.
                        StatisticsDataManager.getInstance().resetTotalSum();
                    }
                    StatisticsReporter.reportEvent(context, "FT02001", "d_get_value_result", DKeyValue.KEY_FT02001_D_GET_VALUE_RESULT.manual_0.toString());
                    notifyRefresh();
                } else {//已挂副卡
                    QueryFlowData data = event.data;
                    FlowDisplayDataStore.getInstance().saveSubFlowData(data.getUserId(), data, context);
                    // May schedule one warning notification for this card, depending on the share
                    // of flow left.
                    notifyFlowWarning(data);
                    Logger.info("FlowDisplayDataController", "后台查询账户数据成功");
                    StatisticsReporter.reportEvent(context, "FT02002", "d_get_value_result", DKeyValue.KEY_FT02002_D_GET_VALUE_RESULT.auto_0.toString());
                }
            }
        } else {
            EventBus.getDefault().post(new QueryActivity.StopRefreshEvent());
        }
        // Failures are reported here and successes inside the branch above: errorCode 999997 is
        // reported as manual_2 and every other nonzero code as manual_1.
        if (event.errorCode == 999997) {
            StatisticsReporter.reportEvent(context, "FT02001", "d_get_value_result", DKeyValue.KEY_FT02001_D_GET_VALUE_RESULT.manual_2.toString());
        } else if (event.errorCode != 0) {
            StatisticsReporter.reportEvent(context, "FT02001", "d_get_value_result", DKeyValue.KEY_FT02001_D_GET_VALUE_RESULT.manual_1.toString());
        }
    }

    /**
     * 收到主卡事件
     *
     * @param pData 数据
     */
    @SuppressWarnings("unused")
    public void onEvent(QueryFlowEvent pData) {
        // Follows the same main-card path as QueryFlowResult, without the user-id check, and also
        // stores the previous-month flow list. A zero errorCode with null data saves nothing,
        // posts nothing and reports nothing.
        Logger.debug("FlowDisplayDataController", "获取FlowMainAccountBizResultEvent消息");
        if (null != pData && pData.errorCode == 0 && pData.data != null) {
            Logger.debug("FlowDisplayDataController", "ErrorCode" + String.valueOf(pData.errorCode));
            QueryFlowData data = pData.data;
            DateUtils.recordDate("com.iflytek.mobiSETTING_LAST_BOSS_QUERY_MONTH", DateUtils.currentMonthIndex());
            FlowDisplayDataStore.getInstance().saveFlowData(pData.data, context);
            // Previous-month data is saved only on this main-card path; MonthResetEvent clears it.
            PreMonthFlowDataManager.getInstance().saveMainCardPreMonthFlowData(data.getPreMonthFlowDataList());
            startQueryService();
            if (null != data.getmUsedFlow()) {
                StatisticsDataManager.getInstance().resetTotalSum();
            }
            StatisticsReporter.reportEvent(context, "FT02001", "d_get_value_result", DKeyValue.KEY_FT02001_D_GET_VALUE_RESULT.manual_0.toString());
            notifyRefresh();

        } else if (pData.errorCode != 0) {
            EventBus.getDefault().post(new QueryActivity.StopRefreshEvent());
        }

        if (pData.errorCode == 999997) {
            StatisticsReporter.reportEvent(context, "FT02001", "d_get_value_result", DKeyValue.KEY_FT02001_D_GET_VALUE_RESULT.manual_2.toString());
        } else if (pData.errorCode != 0) {
            StatisticsReporter.reportEvent(context, "FT02001", "d_get_value_result", DKeyValue.KEY_FT02001_D_GET_VALUE_RESULT.manual_1.toString());
        }
    }


    /**
     * 收到副卡事件
     *
     * @param pData 数据
     */
    @SuppressWarnings("unused")
    public void onEvent(QueryFlowResultEvent pData) {
        // This local context shadows the field. Saving and the success report use this.context,
        // while the failure reports below use this local app context.
        Context context = MainApp.getApp();
        if (pData != null && pData.errorCode == 0 && pData.data != null) {
            QueryFlowData data = pData.data;
            FlowDisplayDataStore.getInstance().saveSubFlowData(data.getUserId(), data, this.context);
            notifyFlowWarning(data);
            Logger.info("FlowDisplayDataController", "后台查询账户数据成功");
            StatisticsReporter.reportEvent(this.context, "FT02002", "d_get_value_result", DKeyValue.KEY_FT02002_D_GET_VALUE_RESULT.auto_0.toString());
        } else if (pData.errorCode != 0) {
            EventBus.getDefault().post(new QueryActivity.StopRefreshEvent());
        }
        if (pData.errorCode == 999997) {
            StatisticsReporter.reportEvent(context, "FT02001", "d_get_value_result", DKeyValue.KEY_FT02001_D_GET_VALUE_RESULT.manual_2.toString());
        } else if (pData.errorCode != 0) {
            StatisticsReporter.reportEvent(context, "FT02001", "d_get_value_result", DKeyValue.KEY_FT02001_D_GET_VALUE_RESULT.manual_1.toString());
        }

    }

    /**
     * 收到人工客服数据
     * <br> 刷新卡片数据，并清空月度流量统计数据
     *
     * @param pData
     */
    @SuppressWarnings("unused")
    public void onEvent(ManualFlowData pData) {
        // Unlike the query paths, this one resets the monthly statistics sum every time, whatever
        // values the manual data holds.
        FlowDisplayDataStore.getInstance().saveManualFlowData(pData, context);
        startQueryService();
        StatisticsDataManager.getInstance().resetTotalSum();
        notifyRefresh();
    }

    private void notifyRefresh() {
        // Asks listeners to redraw the flow display.
        EventBus.getDefault().post(new RefreshFlowEvent());
    }

    private void startQueryService() {
        // Used after every main-card save; the meaning of task type 1002 lies with MainService.
        Intent intent = new Intent(context, MainService.class);
        intent.putExtra("task_type", 1002);
        context.startService(intent);
    }

    private FlowDisplayDataController(Context pContext) {
        this.context = pContext;
        // greenrobot EventBus finds the public onEvent methods by name and calls each one for its
        // event type.
        EventBus.getDefault().register(this);
    }

    /**
     * 主卡副卡重置流量数据
     */
    public void onEvent(MonthResetEvent monthResetDate) {
        // Only the used flow is cleared. Total flow and total state are kept, so the card still
        // shows its plan after the month rolls over.
        FlowInfo data = FlowDisplayDataStore.getInstance().loadMainDisplayData();
        float totalFlow = data.getTotalFlow();
        int totalState = data.getTotalState();
        int usedState = data.getUsedState();
        // The FlowInfo arguments are ordered usedState, usedFlow, totalState, totalFlow, as in
        // loadMainDisplayData. State 1 with flow 0 stores a valid zero, whereas state 0 would mark
        // the value unknown.
        if (1 == usedState) {
            //本月流量置为0
            FlowInfo flowDisplayData = new FlowInfo(
                    1, 0, totalState, totalFlow);
            FlowDisplayDataStore.getInstance().saveFlowDisplayData(flowDisplayData, context);
            startQueryService();
            StatisticsDataManager.getInstance().resetTotalSum();
            notifyRefresh();
        }
        AccountData accountData = AccountManager.readAccount();
        if (accountData != null) {
            // Sub cards are reset in the same way but without starting the service or posting a
            // refresh.
            List<AccountData> subAccountDatas = accountData.getSubAccountData();
            if (subAccountDatas != null) {
                for (AccountData account : subAccountDatas) {
                    // When settings are unavailable this returns all zeros, so subUsedState is 0
                    // and the card is skipped.
                    FlowInfo lastSubCardData = FlowDisplayDataStore.getInstance().loadSubDisplayData(account.getUserId());
                    float subTotalFlow = lastSubCardData.getTotalFlow();
                    int subUsedState = lastSubCardData.getUsedState();
                    int subTotalState = lastSubCardData.getTotalState();
                    if (1 == subUsedState) {
                        FlowInfo newSubCardData = new FlowInfo(
                                1, 0, subTotalState, subTotalFlow);
                        FlowDisplayDataStore.getInstance().saveSubDisplayData(account.getUserId(), newSubCardData, context);
                    }
                }
            }
        }
        // Previous-month data is cleared on every reset, even when no card had a valid used value.
        PreMonthFlowDataManager.getInstance().clearPreMonthFlowData();
    }

    /**
     * 将副卡流量提醒添加到通知栏
     * 一次性通知
     */
    private void notifyFlowWarning(final QueryFlowData queryFlowData) {
        // Runs only when the status-reminder setting is on and both used and total flow are
        // present. Left flow is total minus used, with out-of-plan usage added when used equals
        // total. Example with total 1000: left 150 falls in [100, 200) and gives
        // SubCardLess20Task, left 50 gives SubCardLess10Task, left 0 gives SubCardEqual0Task, and
        // left -50 gives SubCardLess0Task. Left 200 or more posts nothing.
        if (SettingsManager.getInstance().isNotifyStatusRemind()) {
            if ((null == queryFlowData.getmUsedFlow()) || (null == queryFlowData.getmTotalFlow())) {
                return;
            }
            double outUsed = 0;
            // Missing out-of-plan usage counts as 0.
            if (null == queryFlowData.getmOutUsedFlow()) {
                outUsed = 0;
            } else {
                outUsed = queryFlowData.getmOutUsedFlow();
            }

            double usedFlow = queryFlowData.getmUsedFlow();
            double totalFlow = queryFlowData.getmTotalFlow();

            double leftFlow = 0;
            // Out-of-plan usage is added only when the plan is fully used, the value exists, and
            // it is not -1.0. Example: total 1000, used 1000 and out 50 give left -50.
            boolean addOutOfPlanUsage = FlowFormatter.isEqual(totalFlow, usedFlow) && (null != queryFlowData.getmOutUsedFlow()) && !FlowFormatter.isEqual(queryFlowData.getmOutUsedFlow().doubleValue(), -1.0);
            if (addOutOfPlanUsage) {
                usedFlow += outUsed;
                leftFlow = totalFlow - usedFlow;
            } else {
                leftFlow = totalFlow - usedFlow;
            }
            //总流量不为0，需要进行对比
            if (!FlowFormatter.isEqual(totalFlow, 0.0)) {
                //剩余流量不低于总流量的10%但小于总流量的20%
                if ((leftFlow >= totalFlow * 0.1)
                        && (leftFlow < totalFlow * 0.2)) {
                    // Left exactly at 10% of the total lands here, not in the 10% branch.
                    new SubCardLess20Task(context)
                            .bindData(queryFlowData)
                            .execute();
                }
                //剩余流量大于0，但小于10%
                else if ((leftFlow > 0)
                        && (leftFlow < totalFlow * 0.1)) {
                    // The order of the checks matters: any positive left below 10% is caught here
                    // before the equality-to-zero check.
                    new SubCardLess10Task(context)
                            .bindData(queryFlowData)
                            .execute();
                }
                //剩余流量等于0
                else if (FlowFormatter.isEqual(leftFlow, 0.0)) {
                    // Reached only when left is not positive, or lies outside the bands above, and
                    // FlowFormatter treats it as zero.
                    new SubCardEqual0Task(context)
                            .bindData(queryFlowData)
                            .execute();
                }
                //left <0
                else if (leftFlow < 0) {
                    Logger.info("FlowDisplayDataController", "left<0临时通知栏通知一次；");
                    // Out-of-plan usage beyond the total makes left negative.
                    new SubCardLess0Task(context)
                            .bindData(queryFlowData)
                            .execute();
                }
            }
        }
    }


    /**
     * 流量提醒通知任务基类
     */
    static abstract class AbsNotificationTask extends BaseNightModeTask {
        /**
         * Base for the four sub-card warnings: bindData supplies the data, postNotification
         * computes the left flow, and each subclass picks the icon, title and statistic keys.
         */
        protected String tag = "AbsNotificationLess20Task";
        protected Context context;
        /**
         * Set by bindData; postNotification reads it, so bindData must be called before the task
         * posts.
         */
        protected QueryFlowData queryFlowData;

        public AbsNotificationTask(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Builds per-card keys from the user id with the suffixes .lastdate and .cnt. These fill
         * lastDateKey and countKey, which BaseNightModeTask declares.
         */
        public AbsNotificationTask bindData(QueryFlowData queryFlowData) {
            this.queryFlowData = queryFlowData;
            //副卡ID_日期
            lastDateKey = queryFlowData.getUserId() + ".lastdate";
            //副卡ID_计数
            countKey = queryFlowData.getUserId() + ".cnt";
            Logger.info(tag, "AbsNotificationLess20Task onDataChanged: " + queryFlowData.getUserId());
            return this;
        }

        protected abstract void postNotificationFor(int notificationId, String nickname, String[] currentLeft);

        @Override
        protected void postNotification() {
            String nickname = queryFlowData.getNickName();
            // Unboxes used and total flow; the only callers in this file create tasks after
            // checking both are non-null.
            double usedFlow = queryFlowData.getmUsedFlow();
            double totalFlow = queryFlowData.getmTotalFlow();
            double leftFlow = 0;
            // Repeats the left-flow rule of notifyFlowWarning so that the figure shown matches the
            // band that chose this task.
            boolean addOutOfPlanUsage = (FlowFormatter.isEqual(totalFlow, usedFlow)) && (null != queryFlowData.getmOutUsedFlow()) && !FlowFormatter.isEqual(queryFlowData.getmOutUsedFlow().doubleValue(), -1.0);
            if (addOutOfPlanUsage) {
                usedFlow += queryFlowData.getmOutUsedFlow();
                leftFlow = totalFlow - usedFlow;
            } else {
                leftFlow = totalFlow - usedFlow;
            }
            // In the result, index 0 is the unit and index 1 is the value; subclasses pass them to
            // buildMessage in that order.
            String[] currentLeft = FlowFormatter.formatFlow(leftFlow);
            // The id comes from the user id's hash, so each sub card has one notification slot and
            // a later warning for the same card reuses it.
            int notificationId = queryFlowData.getUserId().hashCode();
            postNotificationFor(notificationId, nickname, currentLeft);

            Logger.info(tag, "postNotification");
        }

        /**
         * Adds vibration to the defaults set by NotificationHelper, then shows the notification
         * through NotificationHelper2 with the same id.
         */
        protected void showNotification(int notificationId, int resId, String title, String content, DKeyValue.KEY_FT08001_FT09005_D_TYPE pType, MobiGuardMediaType mobiGuardMediaType, String userId) {
            Notification notification = NotificationHelper.buildNotificationWithExtras(context, resId, title, content,
                    pType, mobiGuardMediaType, userId, notificationId);
            //默认震动
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            NotificationHelper2.showNotification(context, notificationId, notification, pType);
        }

        /**
         * The text is the nickname, the remaining value and the unit. Only the closing phrase
         * changes: it depends on whether the device operator name counts as a mobile operator.
         */
        protected String buildMessage(String subAccountNickName, String value, String unit) {
            String message;
            if (AppStateUtils.isMobileOperator(DeviceInfoUtil.getOperatorName(context))) {
                message = subAccountNickName + "当前剩余流量为" + value + unit + "，点击播报详情";
            } else {
                message = subAccountNickName + "当前剩余流量为" + value + unit + "，点击查看详情";
            }
            return message;
        }
    }

    /**
     * 关联卡
     */
    static class SubCardLess20Task extends AbsNotificationTask {

        public SubCardLess20Task(Context context) {
            super(context);
        }

        protected String tag5 = "SubCardNotificationLess20Task";

        @Override
        protected void postNotificationFor(int notificationId, String nickname, String[] currentLeft) {
            // Shown when left is at least 10% but under 20% of the total, with statistic type
            // sub_less_20.
            showNotification(notificationId, R.drawable.ic_notify_warning, nickname + "本月剩余流量已不足20%", buildMessage(nickname, currentLeft[1], currentLeft[0]), DKeyValue.KEY_FT08001_FT09005_D_TYPE.sub_less_20, MobiGuardMediaType.SUBCARD_LT_20, queryFlowData.getUserId());
        }
    }

    /**
     * 关联卡
     */
    static class SubCardLess10Task extends AbsNotificationTask {

        public SubCardLess10Task(Context context) {
            super(context);
        }

        protected String tag4 = "SubCardNotificationLess10Task";

        @Override
        protected void postNotificationFor(int notificationId, String nickname, String[] currentLeft) {
            // Shown when left is positive but under 10%, with statistic type sub_less_10.
            showNotification(notificationId, R.drawable.ic_notify_warning, nickname + "本月剩余流量已不足10%", buildMessage(nickname, currentLeft[1], currentLeft[0]), DKeyValue.KEY_FT08001_FT09005_D_TYPE.sub_less_10, MobiGuardMediaType.SUBCARD_LT_10, queryFlowData.getUserId());
        }
    }

    /**
     * 关联卡
     */
    static class SubCardEqual0Task extends AbsNotificationTask {

        public SubCardEqual0Task(Context context) {
            super(context);
        }

        protected String tag2 = "SubCardNotificationEqual0Task";

        @Override
        protected void postNotificationFor(int notificationId, String nickname, String[] currentLeft) {
            // Uses the same title and media type as the 10% task, but reports the statistic type
            // sub_less_0.
            showNotification(notificationId, R.drawable.ic_notify_warning, nickname + "本月剩余流量已不足10%", buildMessage(nickname, currentLeft[1], currentLeft[0]), DKeyValue.KEY_FT08001_FT09005_D_TYPE.sub_less_0, MobiGuardMediaType.SUBCARD_LT_10, queryFlowData.getUserId());
        }
    }

    /**
     * 关联卡
     */
    static class SubCardLess0Task extends AbsNotificationTask {

        public SubCardLess0Task(Context context) {
            super(context);
        }

        protected String tag3 = "SubCardNotificationLess0Task";

        @Override
        protected void postNotificationFor(int notificationId, String nickname, String[] currentLeft) {
            // Uses the exceed icon and statistic type sub_less_out for negative left flow.
            showNotification(notificationId, R.drawable.ic_notify_exceed, nickname + "本月流量已超出", buildMessage(nickname, currentLeft[1], currentLeft[0]), DKeyValue.KEY_FT08001_FT09005_D_TYPE.sub_less_out, MobiGuardMediaType.SUBCARD_LT_0, queryFlowData.getUserId());
        }
    }

    /**
     * Written only by initialize.
     */
    private static FlowDisplayDataController instance;

    /**
     * The application context passed to initialize; it is used for saving, starting the service
     * and notifications.
     */
    private Context context;
}
