/*
 * Holds an immutable pair of used and total flow, built by ManualDataStore from settings and
 * posted on EventBus.
 */
package unnamed;

public class ManualFlowData {

    ManualFlowData(float pUsed, float pTotal) {
        this.used = pUsed;
        this.total = pTotal;
    }

    public float getUsed() {
        return used;
    }

    public float getTotal() {
        return total;
    }

    private final float used;

    private final float total;
}
