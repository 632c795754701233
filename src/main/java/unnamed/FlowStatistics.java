/*
 * Defines the row model for the flow_statistics table, with one record per package name and date
 * holding that day's summed traffic and a start count. The Table and Column annotations map each
 * field to its column.
 */
package unnamed;

/***
 * 流量统计数据表信息
 */
@Table(name = "flow_statistics")
public class FlowStatistics {

    @Column(name = "id")
    @PrimaryKey
    private Integer id;

    /***
     * 应用使用流量的日期
     */
    @Column(name = "date")
    private String date;

    /***
     * 应用使用流量的总数
     */
    @Column(name = "sum")
    private long sum;

    /**
     * 当前应用已经开启的次数
     */
    @Column(name = "app_start_count")
    private int appStartCount;

    /***
     * 应用包名
     */
    @Column(name = "package_name")
    private String packageName;

    public FlowStatistics() {

    }

    /**
     * Starts a fresh record for a package with the placeholder date "n/a", a zero sum and a zero
     * start count, so callers set the real date afterwards.
     */
    public FlowStatistics(String pPackageName) {
        packageName = pPackageName;
        setDate("n/a");
        setSum(0);
        setAppStartCount(0);
    }

    Integer getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getSum() {
        return sum;
    }

    public void setSum(long sum) {
        this.sum = sum;
    }

    public void setAppStartCount(int pAppStartCount) {
        appStartCount = pAppStartCount;
    }
}
