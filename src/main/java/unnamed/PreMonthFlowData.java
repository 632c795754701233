/*
 * Read-only holder for the previous month's total, used and remaining flow as floats, built by
 * PreMonthFlowDataManager. usedFlow is stored, but this class offers no getter for it.
 */
package unnamed;

public class PreMonthFlowData {

    private float totalFlow; //总流量
    
    private float usedFlow;  //已使用流量
    
    private float leftFlow;  //剩余流量
    
    public PreMonthFlowData(float mPreMonthTotalFlow,float mPreMonthUsedFlow,float mPreMonthLeftFlow) {
        this.totalFlow = mPreMonthTotalFlow;
        this.usedFlow = mPreMonthUsedFlow;
        this.leftFlow = mPreMonthLeftFlow;
    }

    /**
     * @return the totalFlow
     */
    public float getTotalFlow() {
        return totalFlow;
    }

    /**
     * @return the leftFlow
     */
    public float getLeftFlow() {
        return leftFlow;
    }
    
}
