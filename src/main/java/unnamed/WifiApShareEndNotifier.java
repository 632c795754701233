/*
 * Turns the outcome of ending a hotspot share into feedback for the user: a dialog activity or a
 * toast, chosen by the result code. A lazily created singleton holds the application context, so
 * it can start activities for callers that are not activities. Each dialog starts in a new task,
 * and the traffic figures go in as extras.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.mobiflow.business.apshare.data.WifiAPConstants;
import com.iflytek.mobiflow.business.apshare.view.WifiAPShareAutoEndDlgActivity;
import com.iflytek.mobiflow.business.apshare.view.WifiAPShareCloseAPDlgActivity;
import com.iflytek.mobiflow.business.apshare.view.WifiAPShareManualEndDlgActivity;

public class WifiApShareEndNotifier {
    /**
     * The application context is kept rather than the caller's context, so this long-lived
     * singleton does not hold on to an activity.
     */
    private Context appContext = null;
    private static WifiApShareEndNotifier instance = null;
    private WifiApShareEndNotifier(Context context)
    {
        appContext = context.getApplicationContext();
        instance = this;
    }

    /**
     * Returns null for a null context, even when an instance already exists.
     */
    public static WifiApShareEndNotifier getInstance(Context context)
    {
        if(context == null)
            return null;

        if(instance == null)
            instance = new WifiApShareEndNotifier(context);

        return instance;
    }

    public void dispatchResult(ShareResult info)
    {
        // Code 1 opens the manual-end dialog, 2 the auto-end dialog, 3 shows a failure toast and 4
        // opens the close-AP dialog; any other code does nothing. info must not be null.
        switch(info.getRetCode())
        {
            case 1:
                showManualEndDialog(info);
                break;
            case 2:
                showAutoEndDialog(info);
                break;
            case 3:
                ToastUtil.show(appContext, "关闭热点分享失败");
                break;
            case 4:
                showCloseApDialog(info);
                break;
            default:
                break;
        }
    }

    private void showManualEndDialog(ShareResult info) {
        Bundle bundle = new Bundle();
        // The dialog receives self-used and shared-out traffic, the values
        // WifiApStatisticManager.end sets in MB, plus the share type.
        bundle.putFloat(WifiAPConstants.ME_USED_EXTRA, info.getSelfUsedFlow());
        bundle.putFloat(WifiAPConstants.ME_SHARED_EXTRA, info.getOtherUsedFlow());
        bundle.putInt(WifiAPConstants.POINT_EXTRA, info.getShareType());

        Intent intent = new Intent(appContext, WifiAPShareManualEndDlgActivity.class);
        intent.putExtras(bundle);
        // This flag is needed because startActivity is called on the application context, not on
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    private void showAutoEndDialog(ShareResult info)
    {
        Bundle bundle = new Bundle();
        bundle.putFloat(WifiAPConstants.ME_USED_EXTRA, info.getSelfUsedFlow());
        bundle.putFloat(WifiAPConstants.ME_SHARED_EXTRA, info.getOtherUsedFlow());
        bundle.putInt(WifiAPConstants.POINT_EXTRA, info.getShareType());

        Intent intent = new Intent(appContext, WifiAPShareAutoEndDlgActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    private void showCloseApDialog(ShareResult info)
    {
        // The bundle stays empty, so the close-AP dialog gets no figures.
        Bundle bundle = new Bundle();

        Intent intent = new Intent(appContext, WifiAPShareCloseAPDlgActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }
}
