/*
 * Opens the share dialog for a campaign slot. showShareDialog asks CampaignDataHelper for the
 * dialog info that matches a local id at the current time. When there is some, it hands the info
 * to ShareImageTask, started through execute; otherwise it shares fixed default texts, a download
 * link and a bundled logo. share builds the dialog from a CampaignShareDialogInfo and takes its
 * image either from a saved file or from a bundled drawable. One instance is shared by the whole
 * process and keeps the Context of its first caller.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.business.campaign.operationcampaign.sharedialogs.CampaignShareDialogInfo;
import com.iflytek.share.ShareUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.util.Date;

public class CampaignShareHelper {
    /**
     * volatile, so the double-checked lock in getInstance never publishes a half-built instance.
     */
    private static volatile CampaignShareHelper instance = null;
    private Context context;

    private CampaignShareHelper(Context pContext) {
        this.context = pContext;
    }

    /**
     * Later calls return the first instance and ignore their own pContext argument.
     */
    public static CampaignShareHelper getInstance(Context pContext) {
        if (instance == null) {
            synchronized (CampaignShareHelper.class) {
                if (instance == null) {
                    instance = new CampaignShareHelper(pContext);
                }
            }
        }
        return instance;
    }

    public void showShareDialog(Class<?> clazz, int localId, DKeyValue.KEY_FT03003_D_FROM ubaDfromValue) {
        CampaignShareDialogInfo campaignShareDialogInfo = CampaignDataHelper
                .getInstance(context).getShareDialogInfo(localId, new Date());
        // A null lookup result switches to the fixed default content instead of starting the
        // background task.
        if (null != campaignShareDialogInfo) {
            Logger.info("ShareBizHelper", "campaignShareDialogInfo: " + campaignShareDialogInfo.toString());
            shareInBackground(clazz, ubaDfromValue, campaignShareDialogInfo);
        } else {
            shareDefaultContent(context);
        }
    }

    private void shareDefaultContent(Context context) {
        String sInfoMessage = "";
        String sInfoContent = "";
        String sWXContent = "";
        String sTitle = "";

        sInfoMessage = "什么鬼app，能查我全家流量";
        sInfoContent = "我才不告诉你这个app叫灵犀流量达人~详情请猛戳！";
        sWXContent = "什么鬼app，能查我全家流量。\n" + sInfoContent + "\n点击下载：http://download.example/flow/";
        sTitle = "分享给";

        Uri wxShareImagePath = getDefaultImageUri(context);
        ShareUtils.launchShareActivityWithDialog(
                context, sInfoMessage, sInfoContent, wxShareImagePath, sWXContent,
                "http://download.example/flow/",
                null, null, sTitle, ShareUtils.SHARE_FLOW_TASK);
    }

    private Uri getDefaultImageUri(Context context) {
        String packageName = context.getPackageName();
        String uri = String.format("android.resource://%s/%d", packageName,
                R.drawable.ic_flow_logo_256);
        return Uri.parse(uri);
    }

    public void share(Class<?> clazz, DKeyValue.KEY_FT03003_D_FROM ubaDfromValue,
            CampaignShareDialogInfo campaignShareDialogInfo, boolean isSaved) {
        Uri wxShareImagePath = resolveImageUri(context, campaignShareDialogInfo, isSaved);

        // The dialog info supplies the title, the WeChat text, the default text and the dialog
        // heading; the download link is fixed.
        ShareUtils.launchShareActivityWithDialog(context, campaignShareDialogInfo.getShowTitle(),
                campaignShareDialogInfo.getWxShowContent(), wxShareImagePath,
                campaignShareDialogInfo.getDefaultShowContent(),
                "http://download.example/flow/",
                null, "", campaignShareDialogInfo.getDialogTitle(), ShareUtils.SHARE_FLOW_TASK);

    }

    private void shareInBackground(Class<?> clazz, DKeyValue.KEY_FT03003_D_FROM ubaDfromValue,
            CampaignShareDialogInfo campaignShareDialogInfo) {
        ShareImageTask task = new ShareImageTask(context, clazz, ubaDfromValue);
        task.execute(campaignShareDialogInfo);
    }

    private static Uri resolveImageUri(Context context, CampaignShareDialogInfo campaignShareDialogInfo,
            boolean isSaved) {
        Uri uri = null;

        // A null info and an unsaved image both get the bundled ic_logo drawable.
        if (null == campaignShareDialogInfo) {
            String packageName = context.getPackageName();
            String uriStr = String.format("android.resource://%s/%d", packageName, R.drawable.ic_logo);
            uri = Uri.parse(uriStr);
        } else {
            if (true == isSaved) {
                // The file name is the image loader's MD5-based name for a fixed key plus the
                // campaign id plus the dialog local id. Each campaign and dialog pair therefore
                // maps to its own file in StoragePaths.IMAGE_DIR, and the file is not checked for
                // existence here.
                Md5FileNameGenerator nameGenerator = new Md5FileNameGenerator();
                String path = StoragePaths.IMAGE_DIR + nameGenerator.generate(
                        "WALLET_CAMPAIGN_SHAREDIALOGS_WX_IMAGE"
                        + String.valueOf(campaignShareDialogInfo.getCampaignid())
                        + String.valueOf(campaignShareDialogInfo.getDialogLocalid()));
                File file = new File(path);
                uri = Uri.fromFile(file);
            } else {
                String packageName = context.getPackageName();
                String uriStr = String.format("android.resource://%s/%d", packageName, R.drawable.ic_logo);
                uri = Uri.parse(uriStr);
            }
        }

        return uri;
    }
}
