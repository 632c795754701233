/*
 * Runs a campaign share on a background thread, first trying to download the share image and store
 * it locally. Only the first CampaignShareDialogInfo argument is used. Every path ends in exactly
 * one CampaignShareHelper.share call. Its last argument is true only when the image was both
 * downloaded and saved, so a missing URL, a failed download or a failed save still shares, just
 * without the image.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.business.campaign.operationcampaign.sharedialogs.CampaignShareDialogInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * 主要是为了在异步线程中去请求网络保存图片
 */
public class ShareImageTask extends AsyncTask<CampaignShareDialogInfo, Void, Void> {

    private Context context;
    private Class<?> targetClass;
    /**
     * Passed through unchanged to share for statistics.
     */
    private DKeyValue.KEY_FT03003_D_FROM from;// 参与统计

    public ShareImageTask(Context context, Class<?> targetClass, DKeyValue.KEY_FT03003_D_FROM from) {
        this.context = context;
        this.targetClass = targetClass;
        this.from = from;
    }

    @Override
    protected Void doInBackground(CampaignShareDialogInfo... args) {
        CampaignShareDialogInfo info = args[0];
        int campaignid = info.getCampaignid();
        int localid = info.getDialogLocalid();
        String wxImageUrl = info.getShareImagePathUri();
        if (wxImageUrl == null) {
            Logger.log("ShareDialogsImageRequestAsyncTask", "wxImageUrl null");
            // Returns early, so no download is attempted.
            CampaignShareHelper.getInstance(context).share(targetClass, from, info, false);
            return null;
        }
        // 1、从网络上读取bitmap
        Bitmap bitmap = BitmapSaver.loadBitmap(wxImageUrl);
        if (bitmap != null) {
            // 2、将图片保存在本地
            boolean result = BitmapSaver.saveBitmapToFile(bitmap, StoragePaths.IMAGE_DIR,
                    new Md5FileNameGenerator().generate("WALLET_CAMPAIGN_SHAREDIALOGS_WX_IMAGE" + String.valueOf(campaignid) + String.valueOf(localid)), true);
            if (result) {
                Logger.log("ShareDialogsImageRequestAsyncTask", "saveBitmapToFile sucess");
                CampaignShareHelper.getInstance(context).share(targetClass, from, info, true);
            } else {
                Logger.log("ShareDialogsImageRequestAsyncTask", "saveBitmapToFile error");
                CampaignShareHelper.getInstance(context).share(targetClass, from, info, false);
            }
        } else {
            Logger.log("ShareDialogsImageRequestAsyncTask", "bitmap null");
            CampaignShareHelper.getInstance(context).share(targetClass, from, info, false);
        }
        return null;
    }
}
