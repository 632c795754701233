// Stand-in for the maker's unpublished HTTP business library class FlowResultData: the parsed
// reply of the flow query (business 1002): retcode, desc and the flow figures as sent (MB text).
package com.iflytek.guardstationlib.httpbiz.data.resultdata;

import java.util.List;

import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyNightModeFlow;

import unnamed.PreMonthFlowItem;

public class FlowResultData {
    private String retCode;
    private String desc;
    private String leftFlow;
    private String usedFlow;
    private String totalFlow;
    private String outusedflow;
    private List<PreMonthFlowItem> preMonthFlowDataList;
    private TelephonyNightModeFlow telephonyNightModeFlow;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLeftFlow() {
        return leftFlow;
    }

    public void setLeftFlow(String leftFlow) {
        this.leftFlow = leftFlow;
    }

    public String getUsedFlow() {
        return usedFlow;
    }

    public void setUsedFlow(String usedFlow) {
        this.usedFlow = usedFlow;
    }

    public String getTotalFlow() {
        return totalFlow;
    }

    public void setTotalFlow(String totalFlow) {
        this.totalFlow = totalFlow;
    }

    public String getOutusedflow() {
        return outusedflow;
    }

    public void setOutusedflow(String outusedflow) {
        this.outusedflow = outusedflow;
    }

    public List<PreMonthFlowItem> getPreMonthFlowDataList() {
        return preMonthFlowDataList;
    }

    public void setPreMonthFlowDataList(List<PreMonthFlowItem> preMonthFlowDataList) {
        this.preMonthFlowDataList = preMonthFlowDataList;
    }

    public TelephonyNightModeFlow getTelephonyNightModeFlow() {
        return telephonyNightModeFlow;
    }

    public void setTelephonyNightModeFlow(TelephonyNightModeFlow telephonyNightModeFlow) {
        this.telephonyNightModeFlow = telephonyNightModeFlow;
    }
}
