// Stand-in for the maker's unpublished flow library class QueryFlowData: the plain result of one
// flow query for a card (operator, nickname, user id, total/used/out-of-plan MB, carried items).
package com.iflytek.business.flow.data;

import java.util.List;

import unnamed.PreMonthFlowItem;

public class QueryFlowData {
    private String operatorsName;
    private String nickName;
    private String userId;
    private Double mTotalFlow;
    private Double mUsedFlow;
    private Double mOutUsedFlow;
    private List<PreMonthFlowItem> preMonthFlowDataList;

    public QueryFlowData(String operatorsName, String nickName, String userId, Double totalFlow,
            Double usedFlow, Double outUsedFlow, List<PreMonthFlowItem> preMonthFlowDataList) {
        this.operatorsName = operatorsName;
        this.nickName = nickName;
        this.userId = userId;
        this.mTotalFlow = totalFlow;
        this.mUsedFlow = usedFlow;
        this.mOutUsedFlow = outUsedFlow;
        this.preMonthFlowDataList = preMonthFlowDataList;
    }

    public String getOperatorsName() {
        return operatorsName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserId() {
        return userId;
    }

    public Double getmTotalFlow() {
        return mTotalFlow;
    }

    public Double getmUsedFlow() {
        return mUsedFlow;
    }

    public Double getmOutUsedFlow() {
        return mOutUsedFlow;
    }

    public List<PreMonthFlowItem> getPreMonthFlowDataList() {
        return preMonthFlowDataList;
    }
}
