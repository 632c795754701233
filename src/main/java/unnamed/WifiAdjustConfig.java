/*
 * Immutable holder of the three tuning values for common-wifi detection. The no-argument
 * constructor fills in the defaults of 2, 5 and 150. The manager's start rejects any of these
 * values that is zero or negative.
 */
package unnamed;

/**
 * 常用Wifi配置
 * conLimit：连接次数限制
 * adjustNum：自调节的调节次数
 * locaRadius：常用wifi的判断半径
 */
public class WifiAdjustConfig {

    private int conLimit;
    private int adjustNum;
    private int locaRadius;

    /**
     * Defaults used only by the no-argument constructor.
     */
    private static int DEFAULT_CON_LIMIT = 2;
    private static int DEFAULT_ADJUST_NUM = 5;
    private static int DEFAULT_LOCA_RADIUS = 150;

    public WifiAdjustConfig() {
        this.conLimit = DEFAULT_CON_LIMIT;
        this.adjustNum = DEFAULT_ADJUST_NUM;
        this.locaRadius = DEFAULT_LOCA_RADIUS;
    }

    public WifiAdjustConfig(int conLimit, int adjustNum, int locaRadius) {
        this.conLimit = conLimit;
        this.adjustNum = adjustNum;
        this.locaRadius = locaRadius;
    }

    public int getConLimit() {
        return conLimit;
    }

    public int getAdjustNum() {
        return adjustNum;
    }

    public int getLocaRadius() {
        return locaRadius;
    }
}
