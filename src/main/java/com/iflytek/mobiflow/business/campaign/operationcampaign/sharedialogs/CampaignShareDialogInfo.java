package com.iflytek.mobiflow.business.campaign.operationcampaign.sharedialogs;

import org.litepal.crud.DataSupport;

/**
 * 活动的分享框内容
 */
public class CampaignShareDialogInfo extends DataSupport {

	private int campaignid;
	private int dialogLocalid;
	private String showTitle;
	private String wxShowContent;
	private String defaultShowContent;
	private String dialogTitle;
	private String shareImagePathUri;

	public int getCampaignid() {
		return campaignid;
	}

	public void setCampaignid(int campaignid) {
		this.campaignid = campaignid;
	}

	public int getDialogLocalid() {
		return dialogLocalid;
	}

	public void setDialogLocalid(int dialogLocalid) {
		this.dialogLocalid = dialogLocalid;
	}

	public String getShowTitle() {
		return showTitle;
	}

	public void setShowTitle(String showTitle) {
		this.showTitle = showTitle;
	}

	public String getWxShowContent() {
		return wxShowContent;
	}

	public void setWxShowContent(String wxShowContent) {
		this.wxShowContent = wxShowContent;
	}

	public String getDefaultShowContent() {
		return defaultShowContent;
	}

	public void setDefaultShowContent(String defaultShowContent) {
		this.defaultShowContent = defaultShowContent;
	}

	public String getDialogTitle() {
		return dialogTitle;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	public String getShareImagePathUri() {
		return shareImagePathUri;
	}

	public void setShareImagePathUri(String shareImagePathUri) {
		this.shareImagePathUri = shareImagePathUri;
	}

	@Override
	public String toString() {
		return "CampaignShareDialogInfo [campaignid=" + campaignid + ", dialogLocalid=" + dialogLocalid
				+ ", showTitle=" + showTitle + ", dialogTitle=" + dialogTitle + ", shareImagePathUri="
				+ shareImagePathUri + "]";
	}
}
