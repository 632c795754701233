/*
 * Follows the same pattern as the personal-center banner manager, but for the main page. It builds
 * a hidden banner, and refresh() looks up the campaign currently valid for the banner's position.
 * If one is found it is shown and FT10011 is reported as coming from the main view; otherwise the
 * banner is hidden.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.business.campaign.operationcampaign.data.CampaignPosRelationInfo;
import com.iflytek.mobiflow.business.campaign.operationcampaign.view.MainQueryActivityBannerLayout;

import java.util.Date;

/**
 * 用于管理首页的Banner
 */
public class MainQueryBannerManager {

    private final OperationCampaignBizHelper mHelper;
    private MainQueryActivityBannerLayout bannerLayout;
    private Context context;

    public MainQueryBannerManager(Context context, OperationCampaignBizHelper mHelper) {
        this.mHelper = mHelper;
        // No local position id is passed here, yet refresh still reads the position from
        // getPosInfo().
        bannerLayout = new MainQueryActivityBannerLayout(context, mHelper, R.layout.mainpage_banner_layout);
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
        // A null helper makes refresh a no-op that leaves visibility unchanged.
        if (mHelper != null) {
            CampaignPosRelationInfo info = mHelper.getCampaignPosRelationInfo(bannerLayout.getPosInfo().mId, new Date());
            // 用一定的行为决定是否更新
            if (info != null) {
                show(info);
                StatisticsReporter.report(context, "FT10011", "d_from",
                        DKeyValue.KEY_10011_D_CAMPAIGN_SHOW_FROM.main_view.toString());
            } else {
                bannerLayout.setVisibility(View.GONE);
            }
        }
    }
}
