package com.iflytek.mobiflow.business.campaign.operationcampaign.view;

import android.content.Context;

import com.iflytek.mobiflow.business.campaign.operationcampaign.constant.OperationCampginLocalId;

import unnamed.OperationCampaignBizHelper;

/**
 * 个人中心广告
 */
public class AccountManagerActivityBannerLayout extends CampaignBannerLayout {

	public AccountManagerActivityBannerLayout(Context context, OperationCampaignBizHelper helper,
			OperationCampginLocalId posInfo, int layoutRes) {
		super(context, helper, posInfo, layoutRes);
	}
}
