/*
 * Keeps the latest FlowStatistics for each package name in memory. When the cached entry is
 * missing or holds another date, it falls back to the DAO, and it sends writes to the database
 * through saveAll. Access to the map is synchronized on the map itself.
 */
package unnamed;

import com.iflytek.blc.util.StringUtil;

import java.util.HashMap;
import java.util.List;

/***
 * 流量统计缓存类
 */
class FlowStatisticsCache {

    /***
     * 按包名缓存的流量实体
     */
    private HashMap<String, FlowStatistics> cache = new HashMap<>();

    /***
     * 流量统计项，数据库操作对象
     */
    private FlowStatisticsDao dao;

    FlowStatisticsCache(FlowStatisticsDao pDBDataDao) {
        dao = pDBDataDao;
    }

    /***
     * 返回缓存中的流量实体
     * @return FlowStatistics
     */
    FlowStatistics getCached(String pPackageName, String pDate) {
        // An empty package name or date returns null without touching the cache or the database.
        if((StringUtil.isEmpty(pPackageName) == false) && (StringUtil.isEmpty(pDate) == false)) {
            synchronized (cache) {
                FlowStatistics item = cache.get(pPackageName);

                //包名可能已经存储在缓存中，但是可能时间是老旧的流量时间
                //如果是老旧的流量流量信息则需要从数据库里面读取
                if ((item == null) || (item.getDate().equals(pDate) == false)) {
                    // The stale entry is dropped before the lookup. For example, an entry for an
                    // earlier day queried with today's date is removed, and if the database has no
                    // row for today, null is returned and the package stays uncached.
                    cache.remove(pPackageName);
                    item = dao.findByPackageAndDate(pPackageName, pDate);

                    if (item == null) {
                        return null;
                    } else {
                        cache.put(pPackageName, item);
                    }
                }
                return item;
            }
        }
        return null;
    }

    void putCache(FlowStatistics pData) {
        synchronized (cache) {
            cache.put(pData.getPackageName(), pData);
        }
    }

    long saveAll(List<FlowStatistics> pInsertList, List<FlowStatistics> pUpdateList) {
        // Either list may be null but not both; two nulls throw IllegalArgumentException.
        if(pInsertList != null || pUpdateList != null) {
            return dao.saveAll(pInsertList, pUpdateList);
        } else {
            throw new IllegalArgumentException();
        }
    }
}
