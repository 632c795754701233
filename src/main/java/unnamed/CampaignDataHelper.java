package unnamed;

import android.content.Context;

import com.iflytek.mobiflow.business.campaign.operationcampaign.data.OperationCampaignInfo;
import com.iflytek.mobiflow.business.campaign.operationcampaign.sharedialogs.CampaignShareDialogInfo;

import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 活动分享框查询：某个位置当前有效的分享框
 */
public class CampaignDataHelper {

	private static CampaignDataHelper instance;

	private CampaignDataHelper() {
	}

	public static synchronized CampaignDataHelper getInstance(Context context) {
		if (instance == null) {
			instance = new CampaignDataHelper();
		}
		return instance;
	}

	/**
	 * 该位置的分享框中，活动在 nowDate 有效且优先级最高的一个，没有时为 null
	 */
	public CampaignShareDialogInfo getShareDialogInfo(int localId, Date nowDate) {
		List<CampaignShareDialogInfo> dialogs = DataSupport.where("dialoglocalid=?", String.valueOf(localId)).find(
				CampaignShareDialogInfo.class);
		CampaignShareDialogInfo best = null;
		int bestPriority = Integer.MIN_VALUE;
		String now = String.valueOf(nowDate.getTime());
		for (CampaignShareDialogInfo dialog : dialogs) {
			List<OperationCampaignInfo> campaigns = DataSupport.where(
					"campaignid=? and startime<=? and endtime>=? and isexpires=0",
					String.valueOf(dialog.getCampaignid()), now, now).find(OperationCampaignInfo.class);
			if (campaigns != null && campaigns.size() > 0 && campaigns.get(0).getPriority() > bestPriority) {
				best = dialog;
				bestPriority = campaigns.get(0).getPriority();
			}
		}
		return best;
	}
}
