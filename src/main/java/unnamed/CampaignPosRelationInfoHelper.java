/*
 * Stores campaign-to-position relation records through LitePal, keyed by the pair of campaign id
 * and position id. insertOrUpdateAll walks a list and hands each record to insertOrUpdate. That
 * method looks up rows with the same pair: matching rows get the incoming content fields copied
 * over and are saved again, and otherwise the incoming record itself is saved as a new row.
 */
package unnamed;

import com.iflytek.mobiflow.business.campaign.operationcampaign.data.CampaignPosRelationInfo;

import java.util.List;

import org.litepal.crud.DataSupport;

public class CampaignPosRelationInfoHelper {
    public static void insertOrUpdateAll(List<CampaignPosRelationInfo> campaignPosRelationInfoList){

        // A null list is ignored and an empty list does nothing.
        if(campaignPosRelationInfoList!=null){
            for(CampaignPosRelationInfo oc:campaignPosRelationInfoList){
               insertOrUpdate(oc);
            }
        }
    }


    private static void insertOrUpdate(CampaignPosRelationInfo campaignPosRelationInfo){
        // The ids are written into the clause as literals, and the whole clause is then
        // lower-cased, so the column names become operationcampaigninfoid and
        // operationcampaignposinfoid.
        String sql= String.format("operationCampaigninfoid=%s and operationCampaignPosinfoid=%s",campaignPosRelationInfo.getOperationCampaignInfoId(),campaignPosRelationInfo.getOperationCampaignPosInfoId());
        sql=sql.toLowerCase();
        List<CampaignPosRelationInfo> campaignPosRelationInfoList= DataSupport.where(sql).find(CampaignPosRelationInfo.class);
        if(campaignPosRelationInfoList!=null && campaignPosRelationInfoList.size()>0){
            // Every stored row with the pair is overwritten, so duplicates in the table all end up
            // with the same values; they are not merged.
            for(CampaignPosRelationInfo campaignPosRelationInfoSub:campaignPosRelationInfoList){
                Logger.debug("CampaignPosRelationInfoHelper","method insertOrUpdate campaignPosRelationInfoSub="+campaignPosRelationInfoSub.toString()+"is in db");
                campaignPosRelationInfoSub.setContent(campaignPosRelationInfo.getContent());
                campaignPosRelationInfoSub.setUrl(campaignPosRelationInfo.getUrl());
                campaignPosRelationInfoSub.setNextAction(campaignPosRelationInfo.getNextAction());
                campaignPosRelationInfoSub.setSplashTime(campaignPosRelationInfo.getSplashTime());
                campaignPosRelationInfoSub.setOperationCampaignInfoId(campaignPosRelationInfo.getOperationCampaignInfoId());
                campaignPosRelationInfoSub.setOperationCampaignPosInfoId(campaignPosRelationInfo.getOperationCampaignPosInfoId());
                campaignPosRelationInfoSub.setExtra(campaignPosRelationInfo.getExtra());
                campaignPosRelationInfoSub.save();
            }
        }else {
            Logger.debug("CampaignPosRelationInfoHelper","method insertOrUpdate campaignPosRelationInfo="+campaignPosRelationInfo.toString()+"is not in db");
            // No row has the pair, so the incoming object itself becomes the new row.
            campaignPosRelationInfo.save();
        }
    }
}
