/*
 * Coordinates operation campaigns: it fetches campaign data at most once per 24 hours, takes the
 * result from EventBus, and picks the campaign content to show at an ad position. A process-wide
 * singleton owns a CampaignEventSubscriber, and register must be called before results are
 * handled. An incoming TelephonyJsonResult's JSON goes to campaignDataHandler, whose callback then
 * posts a CampaignRefreshEvent. getCampaignPosRelationInfo chains three LitePal queries (settings,
 * campaigns, relations), and consumeCanBeCloseNum lowers the per-position counter that the first
 * of those queries tests.
 */
package unnamed;

import android.content.Context;

import com.iflytek.mobiflow.business.campaign.operationcampaign.data.CampaignPosRelationInfo;
import com.iflytek.mobiflow.business.campaign.operationcampaign.data.CampaignPosSettingInfo;
import com.iflytek.mobiflow.business.campaign.operationcampaign.data.OperationCampaignInfo;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class OperationCampaignBizHelper {
    /**
     * This field is volatile for the double-checked locking in getInstance.
     */
    private static volatile OperationCampaignBizHelper instance=null;

    /**
     * When this is true, requestCampaignInfo sends the query at once, with no 24-hour check and no
     * timestamp update.
     */
    private boolean requesting=false;
    private CampaignEventSubscriber eventSubscriber=new CampaignEventSubscriber();


    /**
     * The context is not kept. The constructor only wires the data handler's callback, so that
     * each data update is broadcast as a CampaignRefreshEvent.
     */
    private OperationCampaignBizHelper(Context context){
        campaignDataHandler.setCallback(new CampaignCallback() {
            @Override
            public void onDataUpdated() {
                EventBus.getDefault().post(new CampaignRefreshEvent());
            }
        });
    }

    /**
     * Only the context from the first call reaches the constructor; later calls get the same
     * instance whatever context they pass.
     */
    public static OperationCampaignBizHelper getInstance(Context context){
       if(instance==null){
          synchronized (OperationCampaignBizHelper.class){
              if(instance==null){
                  instance=new OperationCampaignBizHelper(context);
              }
          }
       }
        return  instance;
    }

    public void register(){
         // Unregistering first lets register be called more than once, because EventBus rejects
         // registering the same subscriber twice.
         unregister();
        EventBus.getDefault().register(eventSubscriber);
    }

    public void unregister(){
       if( EventBus.getDefault().isRegistered(eventSubscriber)){
          EventBus.getDefault().unregister(eventSubscriber);
       }
    }

    public void requestCampaignInfo(Context context){
        Logger.debug("OperationCampaignBizHelper","invoke requestCampaignInfoAsyn method");
     if(requesting){
       TelephonyFlowManager.getInstance(context).queryCampaign(context);
     }else {
         long nowTime=System.currentTimeMillis();
         // The window is 1000*60*60*24 = 86,400,000 ms, measured from the last stored
         // REQUEST_CAMPAIGN_TIME, which defaults to 0.
         boolean isInPeriod= TimeUtil.isWithinInterval(System.currentTimeMillis(), SettingsManager.getInstance().getLong("REQUEST_CAMPAIGN_TIME", 0), 1000*60*60*24);
         if(!isInPeriod){
             Logger.debug("OperationCampaignBizHelper","request requestCampaignInfoAsyn > 24h");
             TelephonyFlowManager.getInstance(context).queryCampaign(context);
             // The time is recorded when the query is issued, whether or not a reply ever arrives,
             // so the next 24 hours are blocked either way.
             SettingsManager.getInstance().putLong("REQUEST_CAMPAIGN_TIME", nowTime);
         }else {
             Logger.debug("OperationCampaignBizHelper","request requestCampaignInfoAsyn <= 24h");
         }
     }

    }

    /**
     * Returns the first campaign with this id whose startime..endTime window, in epoch
     * milliseconds, contains nowDate and that is not expired, or null when none qualifies.
     */
    public OperationCampaignInfo findCampaign(int campaignid, Date nowDate){
        String sql=String.format("campaignid=%d and startime<=%s and endTime>=%s and isExpires=0",campaignid,nowDate.getTime(),nowDate.getTime());
        sql=sql.toLowerCase();
        List<OperationCampaignInfo> operationCampaignInfoList=DataSupport.where(sql).find(OperationCampaignInfo.class);
        OperationCampaignInfo operationCampaignInfo=null;
        if(operationCampaignInfoList!=null && operationCampaignInfoList.size()>0){
            operationCampaignInfo=operationCampaignInfoList.get(0);
        }

        return operationCampaignInfo;
    }

    public CampaignPosRelationInfo getCampaignPosRelationInfo(int posid,Date nowDate){

        CampaignPosRelationInfo campaignPosRelationInfo=null;

        Logger.debug("OperationCampaignBizHelper","method getCampaignPosRelationInfo |posid="+posid+"nowDate="+nowDate.toString());
       /**
        * 判断广告是否可以被关闭
        */
       String  sql= String.format("operationCampaignPosInfoId=%d and canBeCloseNum>=%d",posid,1);
        sql=sql.toLowerCase();

        Logger.debug("OperationCampaignBizHelper","select * from CampaignPosSettingInfo where "+sql);
        // Step one finds this position's setting rows that still allow at least one close. If
        // there are none, the position shows nothing and the method returns null.
        List<CampaignPosSettingInfo> campaignPosSettingInfoList=DataSupport.where(sql).find(CampaignPosSettingInfo.class);
        if(campaignPosSettingInfoList==null || campaignPosSettingInfoList.size()==0){
            return  null;
        }

        // Step two takes the campaigns named by those settings that are active at nowDate and not
        // expired. It ranks them by highest priority, then latest start, then highest campaign id.
        sql=buildCampaignWhere(campaignPosSettingInfoList,nowDate);
        Logger.debug("OperationCampaignBizHelper","select * from OperationCampaignInfo where "+sql+" order by priority desc,startime desc");
        List<OperationCampaignInfo> operationCampaignInfoList=DataSupport.where(sql).order("priority desc,startime desc,campaignid desc".toLowerCase()).find(OperationCampaignInfo.class);

        if(operationCampaignInfoList==null || operationCampaignInfoList.size()<=0){
            return null;
        }
        OperationCampaignInfo operationCampaignInfo=operationCampaignInfoList.get(0);

        // Step three tries only the top-ranked campaign. For example, posid 3 with best campaign
        // 12 queries operationcampaigninfoid=12 and operationcampaignposinfoid=3. If that campaign
        // has no relation row, the result is null even when a lower-ranked campaign has one.
        sql= String.format("operationCampaignInfoId=%d and operationCampaignPosInfoId=%d",operationCampaignInfo.getCampaignid(),posid);
        sql=sql.toLowerCase();
        Logger.debug("OperationCampaignBizHelper","select * from CampaignPosRelationInfo where "+sql);
        List<CampaignPosRelationInfo> campaignPosRelationInfoList=DataSupport.where(sql).find(CampaignPosRelationInfo.class);

        if(campaignPosRelationInfoList==null || campaignPosRelationInfoList.size()<=0){
            return null;
        }
        campaignPosRelationInfo=campaignPosRelationInfoList.get(0);

        return campaignPosRelationInfo;
    }

    /**
     * Builds an IN list from each setting's campaign id. For example, ids 5 and 7 at time T give
     * "campaignid in (5,7) and startime<=T and endtime>=T and isexpires=0". The list must not be
     * empty: with no ids, lastIndexOf returns -1 and the delete throws.
     */
    private String buildCampaignWhere(List<CampaignPosSettingInfo> campaignPosSettingInfoList,Date nowDate){
        StringBuffer sb = new StringBuffer();
        sb.append("campaignid in (");
        for(CampaignPosSettingInfo campaignPosSettingInfo:campaignPosSettingInfoList){
            sb.append(campaignPosSettingInfo.getOperationCampaignInfoId());
            sb.append(",");
        }
        // Removes the trailing comma after the last id before the parenthesis is closed.
        int lastIndex=sb.lastIndexOf(",");
        sb=sb.delete(lastIndex,sb.length());
        sb.append(")");
        sb.append(" and ");
        sb.append("startime<=");
        sb.append(nowDate.getTime());
        sb.append(" and ");
        sb.append("endTime>=");
        sb.append(nowDate.getTime());
        sb.append(" and ");
        sb.append("isExpires=0");

        return sb.toString().toLowerCase();
    }

    /**
     * For each setting row that matches the relation's position and campaign and still has at
     * least one close, canBeCloseNum drops by one. At 0 the row fails the canbeclosenum>=1 test in
     * getCampaignPosRelationInfo, so that campaign stops showing at this position. A null relation
     * is ignored.
     */
    public void consumeCanBeCloseNum(CampaignPosRelationInfo campaignPosRelationInfo){
        if(campaignPosRelationInfo!=null){
            String sql= String.format("operationCampaignPosInfoId=%d and operationCampaignInfoId=%d and canBeCloseNum>=1",campaignPosRelationInfo.getOperationCampaignPosInfoId(),campaignPosRelationInfo.getOperationCampaignInfoId());
            sql=sql.toLowerCase();
            List<CampaignPosSettingInfo> campaignPosSettingInfoList=DataSupport.where(sql).find(CampaignPosSettingInfo.class);
            if(campaignPosSettingInfoList!=null && campaignPosSettingInfoList.size()>0){

                for(CampaignPosSettingInfo campaignPosSettingInfo:campaignPosSettingInfoList){
                   int canNum=campaignPosSettingInfo.getCanBeCloseNum();
                   // The count is checked again in memory, so it never goes below zero.
                   if(canNum>=1){
                       canNum--;
                       campaignPosSettingInfo.setCanBeCloseNum(canNum);
                       campaignPosSettingInfo.save();
                   }
                }
            }
        }
    }

    /**
     * Under greenrobot EventBus's naming convention, onEventBackgroundThread is delivered off the
     * main thread, so parsing the JSON does not block the UI. Results with null data are dropped.
     */
    public class CampaignEventSubscriber{
        public void onEventBackgroundThread(TelephonyJsonResult resultEvent){
            if(resultEvent!=null && resultEvent.data!=null){
                campaignDataHandler.handleJson(resultEvent.data.getJsonStr());
            }
        }
    }

    /**
     * This field is declared last, but Java runs field initializers before the constructor body,
     * so it already exists when the constructor sets its callback.
     */
    private CampaignDataHandler campaignDataHandler=new CampaignDataHandler();

}
