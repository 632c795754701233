/*
 * Reads the flow_statistics table through the inherited query helper, selecting rows either by
 * date or by package name and date, with the values passed as bound parameters.
 */
package unnamed;

import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.blc.util.StringUtil;

import java.util.List;

/**
 * @description 流量统计，数据库层的操作
 */
class FlowStatisticsDao extends BaseDao<FlowStatistics> {

    public FlowStatisticsDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * 根据日期查找多个流量统计信息
     * @return List<FlowStatistics> 当前日期内的所有流量信息
     */
    List<FlowStatistics> findByDate(String pDate) {
        // An empty date returns null rather than an empty list.
        if(StringUtil.isEmpty(pDate) == false) {
            String selection = "date = ?";//选择那一天的数据
            String[] selectionArgs = new String[] {pDate};//选择参数
            return query(null, selection, selectionArgs, null, null, null, null);
        }
        return null;
    }

    /**
     * 根据包名和日期查找当天的流量结果
     * @param pPackageName 包名
     * @param pDate 日期
     * @return FlowStatistics 当前的流量结果
     */
    FlowStatistics findByPackageAndDate(String pPackageName, String pDate) {
        if((StringUtil.isEmpty(pPackageName) == false) && (StringUtil.isEmpty(pDate) == false)) {
            String selection = "package_name=? and date=?";
            String[] selectionArgs = new String[] {pPackageName, pDate};
            List<FlowStatistics> items = query(null, selection, selectionArgs, null, null, null, null);
            // Only the first matching row is returned, and a null or empty result gives null,
            // which the cache treats as no record for that day.
            return (items == null || items.size() == 0) ? null : items.get(0);
        }
        return null;
    }
}
