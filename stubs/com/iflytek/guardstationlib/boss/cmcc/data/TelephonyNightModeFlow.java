// Stand-in for the maker's unpublished operator-server ("boss") library data class TelephonyNightModeFlow:
// the night-time flow package of a flow reply (hasnight "1"/"0" and its MB figures).
package com.iflytek.guardstationlib.boss.cmcc.data;

public class TelephonyNightModeFlow extends TelephonyData {
    private static final long serialVersionUID = 1L;

    private String hasnight;
    private String totalFlow;
    private String usedFlow;
    private String leftFlow;

    public String getHasnight() {
        return hasnight;
    }

    public void setHasnight(String hasnight) {
        this.hasnight = hasnight;
    }

    public String getTotalFlow() {
        return totalFlow;
    }

    public void setTotalFlow(String totalFlow) {
        this.totalFlow = totalFlow;
    }

    public String getUsedFlow() {
        return usedFlow;
    }

    public void setUsedFlow(String usedFlow) {
        this.usedFlow = usedFlow;
    }

    public String getLeftFlow() {
        return leftFlow;
    }

    public void setLeftFlow(String leftFlow) {
        this.leftFlow = leftFlow;
    }
}
