package com.iflytek.mobiflow.business.campaign.operationcampaign.data;

import org.litepal.crud.DataSupport;

/**
 * 活动在广告位上的设置：还可以被关闭的次数
 */
public class CampaignPosSettingInfo extends DataSupport {

	private int operationCampaignInfoId;
	private int operationCampaignPosInfoId;
	private int canBeCloseNum;

	public int getOperationCampaignInfoId() {
		return operationCampaignInfoId;
	}

	public void setOperationCampaignInfoId(int operationCampaignInfoId) {
		this.operationCampaignInfoId = operationCampaignInfoId;
	}

	public int getOperationCampaignPosInfoId() {
		return operationCampaignPosInfoId;
	}

	public void setOperationCampaignPosInfoId(int operationCampaignPosInfoId) {
		this.operationCampaignPosInfoId = operationCampaignPosInfoId;
	}

	public int getCanBeCloseNum() {
		return canBeCloseNum;
	}

	public void setCanBeCloseNum(int canBeCloseNum) {
		this.canBeCloseNum = canBeCloseNum;
	}

	@Override
	public String toString() {
		return "CampaignPosSettingInfo [operationCampaignInfoId=" + operationCampaignInfoId
				+ ", operationCampaignPosInfoId=" + operationCampaignPosInfoId + ", canBeCloseNum=" + canBeCloseNum + "]";
	}
}
