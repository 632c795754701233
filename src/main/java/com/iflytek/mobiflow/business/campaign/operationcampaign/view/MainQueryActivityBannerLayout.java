package com.iflytek.mobiflow.business.campaign.operationcampaign.view;

import android.content.Context;

import com.iflytek.mobiflow.business.campaign.operationcampaign.constant.OperationCampginLocalId;

import unnamed.OperationCampaignBizHelper;

/**
 * 主页广告
 */
public class MainQueryActivityBannerLayout extends CampaignBannerLayout {

	public MainQueryActivityBannerLayout(Context context, OperationCampaignBizHelper helper, int layoutRes) {
		super(context, helper, OperationCampginLocalId.MAIN_QUERY_BANNER, layoutRes);
	}
}
