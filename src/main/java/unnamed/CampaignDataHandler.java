package unnamed;

import android.text.TextUtils;

import com.iflytek.mobiflow.business.campaign.operationcampaign.data.CampaignPosRelationInfo;
import com.iflytek.mobiflow.business.campaign.operationcampaign.data.CampaignPosSettingInfo;
import com.iflytek.mobiflow.business.campaign.operationcampaign.data.OperationCampaignInfo;
import com.iflytek.mobiflow.business.campaign.operationcampaign.sharedialogs.CampaignShareDialogInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 解析活动数据（业务 1052 的应答，或本地默认活动）并入库：
 * {"biz":{"campaigns":[{"campaignid","startime","endtime","priority","isexpires",
 * "positions":[{"posid","content","url","nextaction","splashtime","extra","canbeclosenum"}],
 * "sharedialogs":[{"localid","showtitle","wxcontent","defaultcontent","dialogtitle","imageurl"}]}]}}
 */
public class CampaignDataHandler {

	private static final String TAG = "CampaignDataHandler";
	private CampaignCallback callback;

	public void setCallback(CampaignCallback callback) {
		this.callback = callback;
	}

	public void handleJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return;
		}
		JSONArray campaigns;
		try {
			JSONObject biz = new JSONObject(json).optJSONObject("biz");
			campaigns = biz == null ? null : biz.optJSONArray("campaigns");
			if (campaigns == null) {
				return;
			}
			List<CampaignPosRelationInfo> relations = new ArrayList<CampaignPosRelationInfo>();
			List<CampaignPosSettingInfo> settings = new ArrayList<CampaignPosSettingInfo>();
			for (int i = 0; i < campaigns.length(); i++) {
				JSONObject campaign = campaigns.getJSONObject(i);
				int campaignId = campaign.getInt("campaignid");
				saveCampaign(campaignId, campaign);
				JSONArray positions = campaign.optJSONArray("positions");
				for (int j = 0; positions != null && j < positions.length(); j++) {
					JSONObject position = positions.getJSONObject(j);
					CampaignPosRelationInfo relation = new CampaignPosRelationInfo();
					relation.setOperationCampaignInfoId(campaignId);
					relation.setOperationCampaignPosInfoId(position.getInt("posid"));
					relation.setContent(position.optString("content"));
					relation.setUrl(position.optString("url"));
					relation.setNextAction(position.optString("nextaction"));
					relation.setSplashTime(position.optLong("splashtime"));
					relation.setExtra(position.optString("extra"));
					relations.add(relation);
					CampaignPosSettingInfo setting = new CampaignPosSettingInfo();
					setting.setOperationCampaignInfoId(campaignId);
					setting.setOperationCampaignPosInfoId(position.getInt("posid"));
					setting.setCanBeCloseNum(position.optInt("canbeclosenum", 1));
					settings.add(setting);
				}
				JSONArray dialogs = campaign.optJSONArray("sharedialogs");
				for (int j = 0; dialogs != null && j < dialogs.length(); j++) {
					saveShareDialog(campaignId, dialogs.getJSONObject(j));
				}
			}
			CampaignPosRelationInfoHelper.insertOrUpdateAll(relations);
			CampaignPosSettingInfoHelper.updateAll(settings);
		} catch (JSONException e) {
			Logger.error(TAG, "handleJson error: " + e.toString());
			return;
		}
		Logger.debug(TAG, "campaigns stored: " + campaigns.length());
		if (callback != null) {
			callback.onDataUpdated();
		}
	}

	private static void saveCampaign(int campaignId, JSONObject campaign) {
		List<OperationCampaignInfo> stored = DataSupport.where("campaignid=?", String.valueOf(campaignId)).find(
				OperationCampaignInfo.class);
		OperationCampaignInfo info = stored != null && stored.size() > 0 ? stored.get(0) : new OperationCampaignInfo();
		info.setCampaignid(campaignId);
		info.setStartime(campaign.optLong("startime"));
		info.setEndtime(campaign.optLong("endtime"));
		info.setPriority(campaign.optInt("priority"));
		info.setIsexpires(campaign.optInt("isexpires"));
		info.save();
	}

	private static void saveShareDialog(int campaignId, JSONObject dialog) {
		int localId = dialog.optInt("localid");
		List<CampaignShareDialogInfo> stored = DataSupport.where("campaignid=? and dialoglocalid=?",
				String.valueOf(campaignId), String.valueOf(localId)).find(CampaignShareDialogInfo.class);
		CampaignShareDialogInfo info = stored != null && stored.size() > 0 ? stored.get(0)
				: new CampaignShareDialogInfo();
		info.setCampaignid(campaignId);
		info.setDialogLocalid(localId);
		info.setShowTitle(dialog.optString("showtitle"));
		info.setWxShowContent(dialog.optString("wxcontent"));
		info.setDefaultShowContent(dialog.optString("defaultcontent"));
		info.setDialogTitle(dialog.optString("dialogtitle"));
		info.setShareImagePathUri(dialog.isNull("imageurl") ? null : dialog.optString("imageurl"));
		info.save();
	}
}
