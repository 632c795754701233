package com.iflytek.mobiflow.business.campaign.operationcampaign.data;

import org.litepal.crud.DataSupport;

/**
 * 活动在广告位上的内容：图片地址（content）、点击打开的链接（url）、下一步动作、启动页停留时间（毫秒）
 */
public class CampaignPosRelationInfo extends DataSupport {

	private int operationCampaignInfoId;
	private int operationCampaignPosInfoId;
	private String content;
	private String url;
	private String nextAction;
	private long splashTime;
	private String extra;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNextAction() {
		return nextAction;
	}

	public void setNextAction(String nextAction) {
		this.nextAction = nextAction;
	}

	public long getSplashTime() {
		return splashTime;
	}

	public void setSplashTime(long splashTime) {
		this.splashTime = splashTime;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public String toString() {
		return "CampaignPosRelationInfo [operationCampaignInfoId=" + operationCampaignInfoId
				+ ", operationCampaignPosInfoId=" + operationCampaignPosInfoId + ", content=" + content + ", url=" + url
				+ ", nextAction=" + nextAction + ", splashTime=" + splashTime + ", extra=" + extra + "]";
	}
}
