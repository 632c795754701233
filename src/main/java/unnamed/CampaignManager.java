package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * 本地通知管理：显示/取消本应用的通知，并记录运营活动通知的点击次数
 */
public class CampaignManager
{
    private static CampaignManager instance;

    private NotificationManager notificationManager;

    private CampaignManager(Context context)
    {
        notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
    }

    public static synchronized CampaignManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new CampaignManager(context);
        }
        return instance;
    }

    /**
     * 供只记录点击的调用者使用，实例由先前的getInstance(Context)创建
     */
    public static synchronized CampaignManager getInstance()
    {
        return instance;
    }

    public void show(int id, Notification notification)
    {
        notificationManager.notify(id, notification);
    }

    public void cancel(int id)
    {
        notificationManager.cancel(id);
    }

    /**
     * 运营活动通知被点击，累计该活动的点击次数
     */
    public void onCampaignClicked(int campaignId)
    {
        String key = "com.iflytek.mobi.CAMPAIGN_NOTIFICATION_CLICK" + campaignId;
        SettingsManager.getInstance().putInt(key, SettingsManager.getInstance().getInt(key, 0) + 1);
        Logger.debug("CampaignManager", "onCampaignClicked: " + campaignId);
    }
}
