/*
 * Records per-app traffic growth for the current day. saveTrafficDelta compares two snapshots of
 * per-package counts and adds each positive difference to that package's record for today, which
 * it finds through FlowStatisticsCache. It then writes new and changed rows in one saveAll call.
 * init must run first because it creates the cache and DAO; a separate overall total is kept in
 * SettingsManager.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description 流量统计数据库辅助类
 *
 */
public class StatisticsDataManager {

    /***
     * 流量统计项数据库辅助类
     */
    private FlowStatisticsCache cache;

    /**
     * 流量统计结果的数据库接口类
     */
    private FlowStatisticsDao dao;

    private StatisticsDataManager() {}

    /**
     * The holder class creates the instance the first time getInstance touches it, and JVM class
     * initialization makes that creation thread-safe.
     */
    static class InstanceHolder {
        private static final StatisticsDataManager instance = new StatisticsDataManager();
    }

    public static StatisticsDataManager getInstance() {
        return InstanceHolder.instance;
    }

    /***
     * 初始化数据库操作类
     */
    public synchronized void init(Context pContext) {
        // Creation happens once; later calls with any context keep the first DAO and cache.
        if (cache == null) {
            // The application context is used so that the database helper does not hold on to an
            // activity.
            Context context = pContext.getApplicationContext();
            StatisticsDBHelper statisticsDBHelper = new StatisticsDBHelper(context);
            dao = new FlowStatisticsDao(statisticsDBHelper);
            cache = new FlowStatisticsCache(dao);
        }
    }

    /***
     * 流量的流量结果统计
     * @param pOldTrafficInfos 旧的app流量结果
     * @param pNewTrafficInfos 新的app流量结果
     * @return long 增加的流量
     */
    public synchronized long saveTrafficDelta(Map<String, Long> pOldTrafficInfos, Map<String, Long> pNewTrafficInfos) {

        // Only the new snapshot is required; with a null old snapshot, every new value counts as a
        // full delta.
        if(pNewTrafficInfos == null) {
            throw new IllegalArgumentException("one of two Map is null");
        }

        //新增的流量总和
        long sum = 0;

        //需要新增的流量
        List<FlowStatistics> insertItemList = new ArrayList<>();

        //需要更新的流量
        List<FlowStatistics> updateItemList = new ArrayList<>();
        for (Map.Entry<String, Long> entry : pNewTrafficInfos.entrySet()) {
            Logger.info("StatisticsDataManager", "key: " + entry.getKey() + ", value: " + entry.getValue());
            long delta = entry.getValue();
            // A package missing from the old snapshot counts its whole value. For example, old
            // 1000 and new 1500 give 500, while a package seen only in the new snapshot with 1500
            // gives 1500.
            if(pOldTrafficInfos != null && pOldTrafficInfos.containsKey(entry.getKey())) {
                delta -= pOldTrafficInfos.get(entry.getKey());
            }

            // Zero and negative deltas are skipped and add nothing to the rows or the sum.
            if (delta > 0) {
                String packageName = entry.getKey();

                //流量信息关联的日期，都和当天日期统计
                String date = DateUtils.currentYearMonthDay();

                //先从缓存里面查找，里面保存了最新的流量项
                FlowStatistics item = cache.getCached(packageName, date);
                // With no record for today in the cache or the database, a new row is queued for
                // insert. It is not put into the cache here, so the next call finds it through the
                // database after saveAll has inserted it.
                if (item == null) {
                    item = new FlowStatistics(packageName);
                    item.setDate(date);
                    item.setSum(delta);

                    //新增流量集合
                    insertItemList.add(item);
                } else {
                    // Updates the cached object in place and puts it back, so the cache holds the
                    // running sum for the day.
                    item.setSum(item.getSum() + delta);


                    //更新最新列表
                    updateItemList.add(item);
                    cache.putCache(item);
                }

                sum += delta;
            }

            Logger.debug("StatisticsDataManager", entry.getKey() + ":" + delta);
        }

        // Nothing is written when no package grew, and 0 is returned. Otherwise the summed
        // positive deltas are returned, not the result of saveAll.
        if (insertItemList.size() > 0 || updateItemList.size() > 0) {
            cache.saveAll(insertItemList, updateItemList);
            return sum;
        }

        return 0l;
    }

    public List<FlowStatistics> getItemsByDate(String pDate) {
        // Before init the DAO is null, so this returns null.
        if (dao == null) {
            return null;
        }
        List<FlowStatistics> itemList = dao.findByDate(pDate);
        if (itemList != null) {
            for (FlowStatistics item : itemList) {
                Logger.debug("StatisticsDataManager", "getAllItem |" + item.getId() + "|" + item.getDate() + "|" + item.getSum());
            }
        }
        return itemList;
    }

    public long getTotalSum() {
        // The overall total lives in SettingsManager, separate from the per-day rows, and reads as
        // 0 when unset.
        return SettingsManager.getInstance().getLong("com.iflytek.mobi.SETTING_LOCAL_STATISTICS_SUM", 0l);
    }

    public void resetTotalSum() {
        SettingsManager.getInstance().putLong("com.iflytek.mobi.SETTING_LOCAL_STATISTICS_SUM", 0l);
    }

    /**
     * 设置总的流量的值
     */
    public void setTotalSum(long pSum) {
        SettingsManager.getInstance().putLong("com.iflytek.mobi.SETTING_LOCAL_STATISTICS_SUM", pSum);
    }
}
