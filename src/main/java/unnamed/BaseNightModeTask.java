package unnamed;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 提醒任务基类：execute()执行run()；默认的run()在设置了lastDateKey/countKey时每天只发一次postNotification()
 */
public abstract class BaseNightModeTask {
    protected Context taskContext;
    /** 保存上次提醒日期的键 */
    protected String lastDateKey;
    /** 保存当天提醒次数的键 */
    protected String countKey;
    protected int maxCountPerDay = 1;

    public BaseNightModeTask(Context context) {
        this.taskContext = context;
    }

    public void execute() {
        run();
    }

    protected void run() {
        if (lastDateKey == null || countKey == null) {
            postNotification();
            return;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int count = 0;
        if (today.equals(SettingsManager.getInstance().getString(lastDateKey, ""))) {
            count = SettingsManager.getInstance().getInt(countKey, 0);
        }
        if (count < maxCountPerDay) {
            postNotification();
            SettingsManager.getInstance().putString(lastDateKey, today);
            SettingsManager.getInstance().putInt(countKey, count + 1);
        } else {
            Logger.debug("BaseNightModeTask", "already notified today: " + countKey);
        }
    }

    protected void postNotification() {
    }
}
