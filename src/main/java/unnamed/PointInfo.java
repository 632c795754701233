/*
 * Holds the three point counts that PointInfoParser reads from the leftpoint, obtpoint and
 * limitpoint fields; toString prints them under those lowercase keys for logging.
 */
package unnamed;

public class PointInfo {
    private int leftPoint;
    private int obtPoint;
    private int limitPoint;

    public PointInfo(int leftpoint, int obtpoint, int limitpoint) {
        this.leftPoint = leftpoint;
        this.obtPoint = obtpoint;
        this.limitPoint = limitpoint;
    }

    public int getLeftPoint() {
        return leftPoint;
    }

    public int getObtPoint() {
        return obtPoint;
    }

    public int getLimitPoint() {
        return limitPoint;
    }

    @Override
    public String toString() {
        return "PointInfo{" +
                "leftpoint=" + leftPoint +
                ", obtpoint=" + obtPoint +
                ", limitpoint=" + limitPoint +
                '}';
    }
}
