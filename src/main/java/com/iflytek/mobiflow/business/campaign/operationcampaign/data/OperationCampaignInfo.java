package com.iflytek.mobiflow.business.campaign.operationcampaign.data;

import org.litepal.crud.DataSupport;

/**
 * 运营活动：有效期（毫秒）、优先级、是否过期
 */
public class OperationCampaignInfo extends DataSupport {

	private int campaignid;
	private long startime;
	private long endtime;
	private int isexpires;
	private int priority;

	public int getCampaignid() {
		return campaignid;
	}

	public void setCampaignid(int campaignid) {
		this.campaignid = campaignid;
	}

	public long getStartime() {
		return startime;
	}

	public void setStartime(long startime) {
		this.startime = startime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public int getIsexpires() {
		return isexpires;
	}

	public void setIsexpires(int isexpires) {
		this.isexpires = isexpires;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public String toString() {
		return "OperationCampaignInfo [campaignid=" + campaignid + ", startime=" + startime + ", endtime=" + endtime
				+ ", isexpires=" + isexpires + ", priority=" + priority + "]";
	}
}
