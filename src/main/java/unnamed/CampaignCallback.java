package unnamed;

/**
 * 活动数据入库完成回调
 */
public interface CampaignCallback {

	void onDataUpdated();
}
