/*
 * Manages the splash-screen campaign banner. Construction builds the banner hidden and may import
 * the default campaign JSON from a string resource. Whether it imports depends on the stored and
 * current version codes and on whether the database already holds rows for the splash position.
 * showOnResume then looks up the campaign valid now, shows or hides the banner, and tells the
 * listener how long the splash should last.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.business.campaign.operationcampaign.constant.OperationCampginLocalId;
import com.iflytek.mobiflow.business.campaign.operationcampaign.data.CampaignPosRelationInfo;
import com.iflytek.mobiflow.business.campaign.operationcampaign.view.SplashActivityBannerLayout;

import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 用于管理启动页Banner
 */
public class SplashBannerManager {
    private final OperationCampaignBizHelper mHelper;
    private SplashActivityBannerLayout bannerLayout;

    public SplashBannerManager(Context context, OperationCampaignBizHelper mHelper) {
        this.mHelper = mHelper;
        bannerLayout = new SplashActivityBannerLayout(context, mHelper, OperationCampginLocalId.SPLASH_BANNER);
        bannerLayout.setVisibility(View.GONE);

        // Must run after bannerLayout is created, because the import check reads the layout's
        // splash position id.
        preImportDefaultSplashInfo(context);
    }


    private static final String TAG = "SplashActivityBannerViewManager";
    /**
     * 构造时预引入本地的默认资源文件，具体逻辑如下：<br>
     * <ul>
     * <li>判断上次版本号大于当前版本号，不更新</li>
     * <li>等于当前版本号，且数据库中有数据，不更新</li>
     * <li>等于当前版本号，且数据库中无数据，引入数据</li>
     * <li>小于当前版本号，引入数据</li>
     * </ul>
     */
    private void preImportDefaultSplashInfo(Context context) {
        Logger.debug(TAG, "method preImportDefaultSplashInfo");
        // Also publishes the resource text through the static defaultSplashStr, overwriting it on
        // each construction.
        defaultSplashStr = context.getString(R.string.splash_default_str);
        CacheStorage splashSetting = StorageFactory.getStorage(context, "splash");
        int lastVersionCode = splashSetting.getInt("version", 0);
        int currentVersionCode = AppInfo2.getVersionCode(context);
        // Only the format string is lowercased, before formatting. For position id 7 the clause is
        // operationcampaignposinfoid=7 followed by a space.
        String where = String.format("operationCampaignPosInfoId=%d ".toLowerCase(), bannerLayout.getSplashPosInfo().mId);
        List<CampaignPosRelationInfo> campaignPosRelationInfoList = DataSupport.where(where).find(CampaignPosRelationInfo.class);
        boolean isExist = campaignPosRelationInfoList != null && campaignPosRelationInfoList.size() > 0;
        Logger.debug(TAG, String.format("lastVersionCode=%d " +
                " | currentVersionCode = %d |isExist in DB (localids=10999) = %s",
                lastVersionCode, currentVersionCode, isExist));
        // Skips the import when the stored version is higher, or when it is equal and rows are
        // present. Examples: stored 0, current 20 imports (first run); stored 20, current 20 with
        // no rows imports; stored 20, current 20 with rows skips; stored 21, current 20 skips.
        if (lastVersionCode >= currentVersionCode && (lastVersionCode != currentVersionCode || isExist)) {// 版本号未升级，且数据库已有数据或上次版本更高，则不覆盖
            Logger.debug(TAG, "don't import default info to db");
        } else {
            Logger.debug(TAG, "import default info to db");
            CampaignDataHandler campaignJsonStrParser = new CampaignDataHandler();
            campaignJsonStrParser.handleJson(defaultSplashStr);
        }
        // Written on every construction, so after a downgrade the lower code is stored and the
        // next launch compares equal.
        splashSetting.putInt("version", currentVersionCode);
        Logger.debug(TAG, "method preImportDefaultSplashInfo splashSetting update version = " + splashSetting.getInt("version", 0));
    }

    public View getView() {
        return bannerLayout;
    }

    public void show(CampaignPosRelationInfo info) {
        if (info != null) {
            Logger.debug(TAG, "method show , info = " + info.toString());
        } else {
            Logger.debug(TAG, "method show , info == null ");
        }
        bannerLayout.showInfo(info);
    }

    /**
     * 该方法用于在Splash的onResume中被调用，用以触发广告显示、Splash的延时等
     */
    public void showOnResume(ResumeListener listener) {
        // With a null helper the listener is never called, so the caller receives no delay value.
        if (mHelper != null) {
            CampaignPosRelationInfo info = mHelper.getCampaignPosRelationInfo(bannerLayout.getSplashPosInfo().mId, new Date());
            // 用一定的行为决定是否更新
            if (info != null) {
                show(info);
            } else {
                bannerLayout.setVisibility(View.GONE);
            }

            long delay = 2000L;

            // The delay defaults to 2000 ms, and a non-zero splash time from the found campaign
            // replaces it. For example, 3000 gives onDelay(3000), while no campaign or a splash
            // time of 0 gives 2000.
            if (info != null && info.getSplashTime() != 0) {
                delay = info.getSplashTime();
            }

            if (listener != null) {
                listener.onDelay(delay);
            }
        }
    }


    /**
     * 监听器，用于返回 splash 延时的值
     */
    public interface ResumeListener {
        void onDelay(long delay);
    }

    /**
     * 记录默认活动的资源文件供广告初始化时使用
     */
    public static String defaultSplashStr = "";

}
