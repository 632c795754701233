package com.iflytek.mobiflow.business.campaign.operationcampaign.constant;

/**
 * 运营活动的本地位置id（广告位、分享框）
 */
public enum OperationCampginLocalId {

	/** 启动页广告 */
	SPLASH_BANNER(10999),
	/** 主页广告 */
	MAIN_QUERY_BANNER(10001),
	/** 个人中心广告 */
	ACCOUNT_MANAGER_BANNER(10002),
	/** 积分任务分享框 */
	TASK_SHARE_DIALOGS(20001);

	public int mId;

	private OperationCampginLocalId(int id) {
		mId = id;
	}
}
