// Stand-in for the maker's unpublished operator-server ("boss") library data class TelephonyFlow: the
// flow figures (MB, as text) of an account, and its night-time package when it has one.
package com.iflytek.guardstationlib.boss.cmcc.data;

public class TelephonyFlow extends TelephonyData {
    private static final long serialVersionUID = 1L;

    private String totalFlow;
    private String usedFlow;
    private String leftFlow;
    private String outusedflow;
    private TelephonyNightModeFlow telephonyNightModeFlow;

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

    public String getOutusedflow() {
        return outusedflow;
    }

    public void setOutusedflow(String outusedflow) {
        this.outusedflow = outusedflow;
    }

    public TelephonyNightModeFlow getTelephonyNightModeFlow() {
        return telephonyNightModeFlow;
    }

    public void setTelephonyNightModeFlow(TelephonyNightModeFlow telephonyNightModeFlow) {
        this.telephonyNightModeFlow = telephonyNightModeFlow;
    }
}
