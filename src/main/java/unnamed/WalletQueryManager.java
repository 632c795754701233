/*
 * Controls a balance or flow query. It first checks time spacing between queries, then uses the
 * operator and connectivity to choose a network query through FlowDisplayDataController or an SMS
 * query. Progress is posted as QueryStateEvent codes. The times of the last accepted queries are
 * kept in memory and in SettingsManager, and the constructor loads them once.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.mobiflow.business.smsquerydata.SmsSendUBAAdaptor;

import de.greenrobot.event.EventBus;

/**
 * 话费查询流程控制
 */
public class WalletQueryManager {


    /**
     * 获取话费查询实例
     * @return 获取话费查询实例
     */
    public static WalletQueryManager getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder{
        private static final WalletQueryManager instance = new WalletQueryManager();
    }

    /**
     * 构造器
     */
    private WalletQueryManager(){
        // Both times default to 0, so the first query after install passes the interval checks.
        lastAutoQueryTime = SettingsManager.getInstance().getLong("KEY_LAST_AUTO_QUERY_TIME", 0L);
        lastManualQueryTime = SettingsManager.getInstance().getLong("KEY_LAST_MANUAL_QUERY_TIME", 0L);
    }

    /**
     * 处理话费查询流程
     */
    public void handleQuery(AccountData accountData, Context context ,boolean manual) {
        // Posts nothing when input is missing, so listeners get no state event.
        if (accountData == null || context == null) {
            Logger.debug("WalletQueryManager","handleQuery,accountData or context is null");
            return;
        }

        SmsSendUBAAdaptor.IsManual isManual = manual ? SmsSendUBAAdaptor.IsManual.manual : SmsSendUBAAdaptor.IsManual.auto;


        // A rejected manual query posts state 7, and a rejected automatic one posts state 6.
        if (manual) {
            // 2：手动查询
            if (!isQueryAllowed(2)) {
                Logger.debug("WalletQueryManager", "手动查询时间间隔太短，不查询");
                EventBus.getDefault().post(new QueryStateEvent(7));
                return;
            }
        }else{
            // 1：自动查询
            if (!isQueryAllowed(1)) {
                Logger.debug("WalletQueryManager", "自动查询时间间隔太短，不查询");
                EventBus.getDefault().post(new QueryStateEvent(6));
                return;
            }
        }

        // The operator is read only after the time check has passed and recorded this query.
        final String operator = AccountManager.getUserOperator();

        // An empty operator is only logged: no query is made and no state is posted.
        if (TextUtils.isEmpty(operator)) {
            Logger.debug("WalletQueryManager", "handleQuery,operator is null");
        } else if (operator.contains("移动")) {
            // When connected, state 1 is posted before the network query starts. Without a
            // network, an SMS query is sent and state 2 is posted only if it succeeds.
            if (NetworkUtil.getInstance(context).isConnected() ) {
                Logger.debug("WalletQueryManager","移动用户且有网络，查询boss");
                EventBus.getDefault().post(new QueryStateEvent(1));
                FlowDisplayDataController.getInstance().queryAccount(context, accountData, manual);
            } else {
                Logger.debug("WalletQueryManager","移动用户没有网络,短信查询");
                boolean isSuccess = SmsQueryLauncher.queryAndReport(context, SmsSendUBAAdaptor.IsBackground.foreground, isManual, operator);
                if (isSuccess) {
                    EventBus.getDefault().post(new QueryStateEvent(2));
                }
            }
        } else {
            // Every other operator always uses SMS. A successful send posts state 4 when online
            // and state 5 when offline.
            Logger.debug("WalletQueryManager","非移动用户发送短信校准");
            boolean isSuccess = SmsQueryLauncher.queryAndReport(context, SmsSendUBAAdaptor.IsBackground.foreground, isManual, operator);
            if (isSuccess) {
                if (NetworkUtil.getInstance(context).isConnected()) {
                    EventBus.getDefault().post(new QueryStateEvent(4));
                } else {
                    EventBus.getDefault().post(new QueryStateEvent(5));
                }
            }
        }
    }


    /**
     * 是否容许查询
     * @param queryType 查询类型，1：自动，2：手动
     * @return true,容许，false:不容许
     */
    private boolean isQueryAllowed(int queryType){
        // An automatic query needs more than 300000 ms since the last automatic one and more than
        // 10000 ms since the last manual one; a manual query needs more than 10000 ms since both.
        // Example: with the last manual query at t, an automatic query at t+8 s is rejected, and
        // one at t+11 s passes if the last automatic query was over 5 minutes before. Math.abs
        // makes a clock set backwards count as distance as well. Only accepted queries record a
        // time, so rejected attempts never extend the wait.
        boolean queryAllowed = false;
        final long currentTime = System.currentTimeMillis();
        if (queryType == 1){
            queryAllowed = Math.abs(currentTime - lastAutoQueryTime) > 300000L &&
                    Math.abs(currentTime - lastManualQueryTime) > 10000L;
            if (queryAllowed) {
                lastAutoQueryTime = currentTime;
                SettingsManager.getInstance().putLong("KEY_LAST_AUTO_QUERY_TIME", lastAutoQueryTime);
            }
        }else if (queryType == 2){
            queryAllowed = Math.abs(currentTime - lastManualQueryTime) > 10000L &&
                    Math.abs(currentTime - lastAutoQueryTime) > 10000L;
            if (queryAllowed) {
                lastManualQueryTime = currentTime;
                SettingsManager.getInstance().putLong("KEY_LAST_MANUAL_QUERY_TIME", lastManualQueryTime);
            }
        }
        return queryAllowed;
    }
    /**
     * 重置上次查询时间
     */
    public void resetQueryTimes() {
        // Clears only the in-memory times. The persisted values stay until the next accepted query
        // overwrites them.
        lastAutoQueryTime = 0;
        lastManualQueryTime = 0;
    }


    /**
     * 查询状态事件
     */
    public class QueryStateEvent {

        /**
         * Codes used by handleQuery: 1 network query started, 2 SMS sent offline on the
         * network-first path, 4 SMS sent while online, 5 SMS sent while offline, 6 automatic query
         * too soon, 7 manual query too soon.
         */
        public int state;

        public QueryStateEvent(int state) {
            this.state = state;
        }
    }


    private long lastAutoQueryTime;
    private long lastManualQueryTime;
}
