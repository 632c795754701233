package com.iflytek.mobiflow.business.campaign.operationcampaign.view;

import android.content.Context;

import com.iflytek.mobiflow.business.campaign.operationcampaign.constant.OperationCampginLocalId;

import unnamed.OperationCampaignBizHelper;

/**
 * 启动页广告
 */
public class SplashActivityBannerLayout extends CampaignBannerLayout {

	public SplashActivityBannerLayout(Context context, OperationCampaignBizHelper helper, OperationCampginLocalId posInfo) {
		super(context, helper, posInfo, 0);
	}

	public OperationCampginLocalId getSplashPosInfo() {
		return getPosInfo();
	}
}
