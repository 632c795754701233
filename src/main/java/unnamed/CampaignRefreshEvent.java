package unnamed;

/**
 * 活动数据已更新
 */
public class CampaignRefreshEvent {
}
