/*
 * Wraps the personal-center campaign banner view. The constructor builds the banner hidden, and
 * the owner places getView() in its layout. refresh() asks the campaign helper which campaign is
 * currently valid for the banner's position. If one is found it is shown and a show event is
 * reported; otherwise the banner is hidden.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.business.campaign.operationcampaign.constant.OperationCampginLocalId;
import com.iflytek.mobiflow.business.campaign.operationcampaign.data.CampaignPosRelationInfo;
import com.iflytek.mobiflow.business.campaign.operationcampaign.view.AccountManagerActivityBannerLayout;

import java.util.Date;

/**
 * 用于管理用户中心Banner
 */
public class AccountManagerBannerManager {

    private final OperationCampaignBizHelper mHelper;
    private AccountManagerActivityBannerLayout bannerLayout;
    private Context context;

    public AccountManagerBannerManager(Context context, OperationCampaignBizHelper mHelper) {
        this.mHelper = mHelper;
        // The layout is bound to a fixed local position id, and refresh later reads that
        // position's mId to query the helper.
        bannerLayout = new AccountManagerActivityBannerLayout(context, mHelper, OperationCampginLocalId.ACCOUNT_MANAGER_BANNER, R.layout.user_center_banner_layout);
        // Starts hidden so nothing appears until a refresh finds a campaign.
        bannerLayout.setVisibility(View.GONE);
        this.context = context;
    }

    public View getView() {
        return bannerLayout;
    }

    public void show(CampaignPosRelationInfo info) {
        bannerLayout.showInfo(info);
    }

    public void refresh() {// 刷新
        // With a null helper, refresh does nothing and the banner keeps whatever visibility it
        // already had.
        if (mHelper != null) {
            CampaignPosRelationInfo info = mHelper.getCampaignPosRelationInfo(bannerLayout.getPosInfo().mId, new Date());
            // 用一定的行为决定是否更新
            if (info != null) {
                show(info);
                // Reports event FT10011, tagged as coming from the personal center, on every
                // successful refresh, so repeated refreshes report repeatedly.
                StatisticsReporter.report(context, "FT10011", "d_from",
                        DKeyValue.KEY_10011_D_CAMPAIGN_SHOW_FROM.personal_center.toString());
            } else {
                bannerLayout.setVisibility(View.GONE);
            }
        }
    }
}
