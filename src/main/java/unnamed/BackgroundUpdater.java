package unnamed;

import android.content.Context;
import android.content.Intent;

import com.iflytek.mobiflow.backgroundservice.MainService;

/**
 * 后台更新运营活动数据：界面恢复时若距上次更新超过一天，由MainService(任务1013)请求活动数据；
 * 数据更新完成（CampaignRefreshEvent）时记录更新时间
 */
public class BackgroundUpdater
{
    private static final String KEY_LAST_UPDATE = "com.iflytek.mobi.BACKGROUND_UPDATE_TIME";

    private static BackgroundUpdater instance;

    private Context context;

    private BackgroundUpdater(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public static synchronized BackgroundUpdater getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new BackgroundUpdater(context);
        }
        return instance;
    }

    /**
     * 距上次更新超过一天时启动后台更新
     */
    public void update()
    {
        long last = SettingsManager.getInstance().getLong(KEY_LAST_UPDATE, 0L);
        if (!TimeUtil.isWithinInterval(System.currentTimeMillis(), last, 86400000L))
        {
            Intent intent = new Intent(context, MainService.class);
            intent.putExtra("task_type", 1013);
            context.startService(intent);
        }
    }

    /**
     * 后台请求运营活动数据
     */
    public void runUpdate()
    {
        Logger.info("BackgroundUpdater", "runUpdate");
        OperationCampaignBizHelper.getInstance(context).requestCampaignInfo(context);
    }

    /**
     * 运营活动数据已更新
     */
    public void refresh()
    {
        Logger.info("BackgroundUpdater", "refresh");
        SettingsManager.getInstance().putLong(KEY_LAST_UPDATE, System.currentTimeMillis());
    }
}
