/*
 * Tracks mobile data used during a hotspot share and how much of it connected devices used, and
 * stops sharing near the configured limit. Two baselines, the last seen mobile total and the last
 * seen Wi-Fi total, live in SettingsManager. calcShareFlow and calcOtherUsedFlow each add the
 * growth since their baseline to a running total in WifiTrafficStats, then move the baseline
 * forward. start resets the totals and baselines; recordChangedData samples repeatedly while
 * sharing; end computes the final split, reports it once, and clears the listener.
 */
package unnamed;

import android.content.Context;

/**
 * 1、跟踪流量使用情况
 * 2、跟踪热点分享的终端流量使用与用户使用流量情况
 */
public class WifiApStatisticManager {

    private Context context = null;
    private static volatile WifiApStatisticManager instance = null;
    private ShareCallback listener = null;
    /**
     * Whether the previous recordChangedData call found mobile data connected. A change from false
     * to true moves the mobile baseline to the current total, so changes while disconnected are
     * not counted.
     */
    private boolean lastMobileState = false;    // 最后一次是否移动数据网络
    private WifiApStatisticManager(Context context)
    {
        this.context = context;
    }

    public static WifiApStatisticManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiApStatisticManager.class) {
                if (instance == null) {
                    instance = new WifiApStatisticManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Totals are zeroed before the baselines are set to the current counters, so the first sample
     * counts only traffic after start.
     */
    public void start(ShareCallback listener)
    {
        this.listener = listener;

        // 更新初始移动数据初始化数据与热点数据初始化数据
        resetMainUsedBase();

        // 更新热点初始化数据
        resetApShareBase();

        // 更新新的移动数据基准
        setBeginMainUsedData(WifiTrafficStats.getMobileTotalMb());

        // 更新新的热点数据基准
        setBeginApShareFlow(WifiTrafficStats.getWifiTotalMb());
    }

    /**
     * Existing totals and baselines are kept. With isNeedCorrectData set, one sample is taken at
     * once.
     */
    public void startWithCorrection(ShareCallback listener, boolean isNeedCorrectData)
    {
        this.listener = listener;

        // 更新初始移动数据初始化数据与热点数据初始化数据
        if(isNeedCorrectData)
            recordChangedData();
    }

    public void end(ShareResult resultInfo)
    {
        float totalSharedFlow = calcShareFlow();
        float otherUsedFlow = calcOtherUsedFlow();
        // When the shared total is effectively zero, others' usage is forced to 0; for example,
        // total 0 with 0.3 MB of Wi-Fi traffic reports 0 and 0.
        if(Math.abs(totalSharedFlow) <= Float.MIN_VALUE)
            otherUsedFlow = 0;
        // For example, 10.0 MB shared with 6.5 MB used by others gives 3.5 MB self-used.
        float selfUsedFlow = totalSharedFlow - otherUsedFlow;
        Logger.info("WifiAPStatisticManager", "endStatisticData, totalSharedFlow = " + totalSharedFlow + "M; otherUsedFlow = " + otherUsedFlow + "M; selfUsedFlow = " + selfUsedFlow + "M");

        // The totals and baselines are updated even with no listener. Clearing the listener
        // afterwards means a second end call reports nothing.
        if (listener != null) {
            resultInfo.setOtherUsedFlow(otherUsedFlow);
            resultInfo.setSelfUsedFlow(selfUsedFlow);
            listener.onStopSuccess(resultInfo);
        }

        listener = null;
    }

    public void recordChangedData()
    {
        Logger.verbose("WifiAPStatisticManager", "recordChangedData");
        // 更新初始移动数据初始化数据
        // 1、当前是否已开启移动数据连接
        if(!NetworkUtil.isMobileConnected(context))
        {
            // 当前不是移动数据网络，记录状态
            Logger.verbose("WifiAPStatisticManager", "isMobileDataNetWork = false; mIsLastMobile = " + lastMobileState);
            // Off mobile data, the totals are left alone, and the next mobile sample rebases.
            lastMobileState = false;
            return;
        }

        Logger.verbose("WifiAPStatisticManager", "isMobileDataNetWork = true; mIsLastMobile = " + lastMobileState);


        // 2、上一次是否已开启移动数据连接，是则不需要更新，否则需要更新
        if(!lastMobileState)
        {
            Logger.verbose("WifiAPStatisticManager", "setInitSingleTotalUsedData = " + WifiTrafficStats.getMobileTotalMb());
            setBeginMainUsedData(WifiTrafficStats.getMobileTotalMb());
            lastMobileState = true;
        }


        float totalSharedData = calcShareFlow();
        Logger.verbose("WifiAPStatisticManager", "recordChangedData, 增量统计移动数据流量消耗总量为 = " + totalSharedData + "MB");

        float otherUsedData = calcOtherUsedFlow();
        Logger.verbose("WifiAPStatisticManager", "recordChangedData, 增量统计热点消耗总量为 = " + otherUsedData + "MB");

        float limitSharedNum = WifiTrafficStats.getApSettingInfo().getShareNum();
        // Sharing stops half an MB before the limit; for example, a limit of 100 stops once the
        // total exceeds 99.5.
        if(totalSharedData > limitSharedNum - 0.5f)
        {
            Logger.verbose("WifiAPStatisticManager", "本次分享值 > 设置分享值， 自动停止。");
            WifiApShareController.getInstance(context).stopAp(true);
        }

        // The listener is told on every mobile sample, including the one that just stopped
        // sharing.
        if(listener != null)
            listener.onDevicesRefreshed();

        // 适时的调整流量统计器的统计间隔时间
        WifiApShareController.getInstance(context).adjustStatisticInterval(totalSharedData, limitSharedNum);
    }

    private void setBeginMainUsedData(float num)
    {
        SettingsManager.getInstance().putFloat("F_SET_BEGIN_MAIN_USED_DATA", num);
    }

    private float getBeginMainUsedData()
    {
        return SettingsManager.getInstance().getFloat("F_SET_BEGIN_MAIN_USED_DATA");
    }

    private void setBeginApShareFlow(float num)
    {
        SettingsManager.getInstance().putFloat("F_SET_BEGIN_AP_SHARE_FLOW", num);
    }

    private float getBeginApShareFlow()
    {
        return SettingsManager.getInstance().getFloat("F_SET_BEGIN_AP_SHARE_FLOW");
    }

    private float calcShareFlow()
    {
        float historyData = getBeginMainUsedData();
        float nowData = WifiTrafficStats.getMobileTotalMb();
        float totalShare = WifiTrafficStats.getSingleSharedFlow();
        // A counter below its baseline is treated as having restarted from zero, so all of nowData
        // counts. For example, baseline 500 and now 520 add 20, while baseline 500 and now 20 also
        // add 20.
        if(nowData < historyData)
        {// 重建更新
            totalShare = totalShare + nowData;
            Logger.debug("WifiAPStatisticManager", "重建更新移动数据流量增量数据" + totalShare + " in " + nowData);
        }
        else
        {// 增量更新
            totalShare = totalShare + (nowData - historyData);
            Logger.debug("WifiAPStatisticManager", "更新移动数据流量增量数据" + totalShare + " in " + (nowData - historyData));
        }

        // 更新移动数据 增量大小与基准
        setBeginMainUsedData(nowData);
        // The stored total is rounded by FlowFormatter, but the caller gets the unrounded value.
        WifiTrafficStats.setSingleSharedFlow(Float.valueOf(FlowFormatter.roundFlow(totalShare)));

        return totalShare;
    }

    private float calcOtherUsedFlow()
    {
        float historyData = getBeginApShareFlow();
        float nowData = WifiTrafficStats.getWifiTotalMb();
        float otherUsed = WifiTrafficStats.getSingleOtherUsedFlow();

        // Same restart rule as calcShareFlow, applied to the Wi-Fi counter that measures other
        // devices' usage.
        if(nowData < historyData)
        {// 重建更新
            otherUsed = otherUsed + nowData;
            Logger.debug("WifiAPStatisticManager", "重建更新热点分享增量数据" + otherUsed + " in " + nowData);
        }
        else
        {// 增量更新
            otherUsed = otherUsed + (nowData - historyData);
            Logger.debug("WifiAPStatisticManager", "更新热点分享增量数据" + otherUsed + " in " + (nowData - historyData));
        }

        // 更新热点数据 增量大小与基准
        setBeginApShareFlow(nowData);
        WifiTrafficStats.setSingleOtherUsedFlow(Float.valueOf(FlowFormatter.roundFlow(otherUsed)));

        return otherUsed;
    }

    /**
     * Only the running total is zeroed; the baseline stays, which is why start sets the baselines
     * afterwards.
     */
    public static void resetMainUsedBase()
    {
        WifiTrafficStats.setSingleSharedFlow(Float.valueOf(0));
    }

    /**
     * Only the others-used total is zeroed; its baseline is set separately, in start.
     */
    public static void resetApShareBase()
    {
        WifiTrafficStats.setSingleOtherUsedFlow(Float.valueOf(0));
    }
}
