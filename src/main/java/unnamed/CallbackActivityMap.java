/*
 * Maps each notification callback type to the fully qualified class name of the activity it should
 * open; the table is filled once in the static initializer and is only read afterwards through
 * getActivityName.
 */
package unnamed;

import com.iflytek.notification.service.FlowSingleBlackNotificationBuilder.CallBackType;

import java.util.HashMap;
import java.util.Map;

/**
 * 回调Activity名称管理
 */
public class CallbackActivityMap
{
    // 用于保存回调Activity名称的哈希表
    private static final Map<CallBackType, String> activityMap = new HashMap<CallBackType, String>();

    /**
     * 回调Activity名称初始化
     */
    static
    {
        // 通知栏UI按钮回调处理
        activityMap.put(CallBackType.BODY, "com.iflytek.mobiflow.query.QueryActivity");
        // LEFT_BTN, RIGHT_BTN and STATISTICS all resolve to the same statistics activity, just as
        // BODY, DELETE_NOTIFY, ADJUST and RECHARGE share one query activity, so the name alone
        // does not reveal which type was used.
        activityMap.put(CallBackType.LEFT_BTN, "com.iflytek.mobiflow.statistics.TrafficStatisticsActivity");
        activityMap.put(CallBackType.RIGHT_BTN, "com.iflytek.mobiflow.statistics.TrafficStatisticsActivity");
        activityMap.put(CallBackType.DELETE_NOTIFY, "com.iflytek.mobiflow.query.QueryActivity");
        activityMap.put(CallBackType.STATISTICS, "com.iflytek.mobiflow.statistics.TrafficStatisticsActivity");
        activityMap.put(CallBackType.SUGGESTION, "com.iflytek.suggest.SuggestActivity");
        activityMap.put(CallBackType.ADJUST, "com.iflytek.mobiflow.query.QueryActivity");
        activityMap.put(CallBackType.RECHARGE, "com.iflytek.mobiflow.query.QueryActivity");
        activityMap.put(CallBackType.DOWNLOADACTIVITY, "com.iflytek.suggest.DownloadAppActivity");
        activityMap.put(CallBackType.ABOUT, "com.iflytek.mobiflow.about.AboutActivity");
        activityMap.put(CallBackType.WIFIAP, "com.iflytek.mobiflow.business.apshare.view.WifiAPShareActivity");
        activityMap.put(CallBackType.SAFE, "com.iflytek.mobiflow.safe.ui.CommonWifiActivity");
    }

    /**
     * 获取指定界面按钮Activity名称
     * 
     * @param pType
     *            类型
     * @return 按钮Activity名称
     */
    public static String getActivityName(final CallBackType pType)
    {
        // Returns null for a type with no entry, including a null pType, since HashMap accepts
        // null keys and none was stored; callers must check before building an intent from the
        // name.
        return activityMap.get(pType);
    }
}
