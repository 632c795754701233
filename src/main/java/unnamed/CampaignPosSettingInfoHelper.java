/*
 * Stores per-position campaign settings through LitePal, chiefly the canBeCloseNum counter,
 * matched by the pair of campaign id and position id. updateAll only inserts records whose pair is
 * not stored yet: existing rows are logged and left as they are, so their counters survive a fresh
 * list. update is the path that overwrites canBeCloseNum on every stored row with the pair, and it
 * never inserts.
 */
package unnamed;

import com.iflytek.mobiflow.business.campaign.operationcampaign.data.CampaignPosSettingInfo;

import java.util.List;

import org.litepal.crud.DataSupport;

public class CampaignPosSettingInfoHelper {
    public static void updateAll(List<CampaignPosSettingInfo> campaignPosSettingInfoList){
        // A null list is ignored and an empty list does nothing.
        if(campaignPosSettingInfoList!=null){
            for(CampaignPosSettingInfo oc:campaignPosSettingInfoList){
                insertOrUpdate(oc);
            }
        }
    }

    /**
     * 更新CampaignPosSettingInfo
     */
    public static void update(CampaignPosSettingInfo campaignPosSettingInfo){
        // This key clause is the same one insertOrUpdate builds. Both ids pass through %s, so each
        // getter's value appears in its string form.
        String sql= String.format("operationcampaigninfoid=%s and operationcampaignposinfoid=%s",campaignPosSettingInfo.getOperationCampaignInfoId(),campaignPosSettingInfo.getOperationCampaignPosInfoId());
        sql=sql.toLowerCase();
        List<CampaignPosSettingInfo> campaignPosSettingInfoList= DataSupport.where(sql).find(CampaignPosSettingInfo.class);
        // When no row matches, nothing is written; update never creates a record.
        if(campaignPosSettingInfoList!=null && campaignPosSettingInfoList.size()>0){
            for(CampaignPosSettingInfo campaignPosSettingInfoSub:campaignPosSettingInfoList){
                Logger.debug("CampaignPosSettingInfoHelper","method update campaignPosSettingInfoSub="+campaignPosSettingInfoSub.toString()+"is in db change");
                campaignPosSettingInfoSub.setCanBeCloseNum(campaignPosSettingInfo.getCanBeCloseNum());
                campaignPosSettingInfoSub.setOperationCampaignInfoId(campaignPosSettingInfo.getOperationCampaignInfoId());
                campaignPosSettingInfoSub.setOperationCampaignPosInfoId(campaignPosSettingInfo.getOperationCampaignPosInfoId());
                campaignPosSettingInfoSub.save();

            }
        }
    }

    private static void insertOrUpdate(CampaignPosSettingInfo campaignPosSettingInfo){
        String sql= String.format("operationcampaigninfoid=%s and operationcampaignposinfoid=%s",campaignPosSettingInfo.getOperationCampaignInfoId(),campaignPosSettingInfo.getOperationCampaignPosInfoId());
        sql=sql.toLowerCase();
        List<CampaignPosSettingInfo> campaignPosSettingInfoList= DataSupport.where(sql).find(CampaignPosSettingInfo.class);
        // A match only logs. This keeps a counter that consumeCanBeCloseNum in
        // OperationCampaignBizHelper has already lowered from being reset when the same settings
        // arrive again.
        if(campaignPosSettingInfoList!=null && campaignPosSettingInfoList.size()>0){
            for(CampaignPosSettingInfo campaignPosSettingInfoSub:campaignPosSettingInfoList){
                Logger.debug("CampaignPosSettingInfoHelper","method insertOrUpdate campaignPosSettingInfoSub="+campaignPosSettingInfoSub.toString()+"is in db");
            }
        }else {
            Logger.debug("CampaignPosSettingInfoHelper","method insertOrUpdate CampaignPosSettingInfo="+campaignPosSettingInfo.toString()+"is not in db");
            // Only pairs that are not yet stored reach this save.
            campaignPosSettingInfo.save();
        }
    }
}
