/*
 * Schedules a wake-up alarm that broadcasts an update-check action, and runs a version check each
 * time handleRequestAlarm is called. The next trigger time is kept in settings. handleRequestAlarm
 * reschedules only when that stored time is already due or lies implausibly far ahead, and then
 * always asks VersionUpdateNotifier to check. New times fall at a random hour inside the six-hour
 * block that lies about six hours ahead.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class UpdateCheckAlarmManager
{
    /**
     * One instance per process, created by the first getInstance call with that call's context.
     */
    private static UpdateCheckAlarmManager instance = null;
    
    private Context context;
    
    public static UpdateCheckAlarmManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new UpdateCheckAlarmManager(context);
        }
        
        return instance;
    }
    
    private UpdateCheckAlarmManager(Context context)
    {
        this.context = context;
    }
    
    public void handleRequestAlarm()
    {
        Logger.debug("NotificationCheckUpdateManager", "handleRequestAlarm()");
        
        // 1. 如果闹钟时间已过期，重新设置下次闹钟
        if (isAlarmDated(getNextRequestTime()))
        {
            // The new time is saved before the alarm is set, so the next call sees a future time
            // and does not reschedule again.
            long nextRequest = calculateNextRequestTime();
            saveNextRequestTime(nextRequest);
            
            setNextAlarm(nextRequest);
        }
        
        // 2. 无论之前是否设置了Alarm, 都需要比较版本号
        checkVersionUpdate();
    }
    
    /**
     * 进行版本升级的获取
     */
    private void checkVersionUpdate()
    {
        VersionUpdateNotifier.getInstance(context).checkVersionUpdate();
    }
    
    /**
     * 获取闹钟触发时间
     */
    private long getNextRequestTime()
    {
        return SettingsManager.getInstance().getLong("com.iflytek.mobiIFLY_NEXT_NOTIFICATIOM_REQUEST_CHECK_UPDATE_TIME");
    }
    
    /**
     * 保存下次闹钟触发时间
     */
    private void saveNextRequestTime(long nextRequest)
    {
        SettingsManager.getInstance().putLong("com.iflytek.mobiIFLY_NEXT_NOTIFICATIOM_REQUEST_CHECK_UPDATE_TIME", nextRequest);
    }
    
    /**
     * 计算下次闹钟申请定时器的时间
     */
    private long calculateNextRequestTime()
    {
        Calendar calendar = Calendar.getInstance();
        
        // 第一步确定时间间隔段
        int nextHour = calendar.get(Calendar.HOUR_OF_DAY) + 6;
        if (nextHour >= 24)
        {
            nextHour = nextHour % 24;
            calendar.add(Calendar.DATE, 1);
        }
        
        // 随机范围的起始
        int add_value = 0;
        
        // 第二步确定小时时间段
        if (nextHour >= 0 && nextHour <= 5)
        {
            // 00:00~05:59
            Logger.debug("NotificationCheckUpdateManager", "----->> next request range is 00:00~05:59");
            add_value = 0;
            
        }
        else if (nextHour >= 6 && nextHour <= 11)
        {
            // 06:00~11:59
            Logger.debug("NotificationCheckUpdateManager", "----->> next request range is 06:00~11:59");
            add_value = 6;
            
        }
        else if (nextHour >= 12 && nextHour <= 17)
        {
            // 12:00~17:59
            Logger.debug("NotificationCheckUpdateManager", "----->> next request range is 12:00~17:59");
            add_value = 12;
            
        }
        else if (nextHour >= 18 && nextHour <= 23)
        {
            // 18:00~23:59
            Logger.debug("NotificationCheckUpdateManager", "----->> next request range is 18:00~23:59");
            add_value = 18;
        }
        
        Random random = new Random();
        // nextInt() % 6 ranges from -5 to 5, so its absolute value picks hour 0 to 5 of the block;
        // continuing the example, block 0 yields 00:15 to 05:15 the next day. Minutes and seconds
        // keep their current values. At 07:30 the target 13 falls in block 12, so the alarm can be
        // as early as 12:30.
        nextHour = add_value + Math.abs(random.nextInt() % 6);
        calendar.set(Calendar.HOUR_OF_DAY, nextHour);
        
        Logger.debug("NotificationCheckUpdateManager",
                "getNextRamdom() | next ramdom time = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTimeInMillis()));
        
        return calendar.getTimeInMillis();
    }
    
    /**
     * 通知AlarmManager设置下次闹钟触发
     */
    private void setNextAlarm(long datetime)
    {
        Logger.debug("NotificationCheckUpdateManager",
                "setNextAlarm() | set=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(datetime));
        
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, datetime, createAlarmIntent());
    }
    
    /**
     * 获取闹钟消息
     */
    private PendingIntent createAlarmIntent()
    {
        Intent intent = new Intent("com.iflytek.mobiflow.NOTIFICATION_CHECK_UPDATE");
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code and action,
        // so only the newest one stays valid.
        return PendingIntent.getBroadcast(context, 10003, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    
    /**
     * 判断通知时间是否超时
     */
    private boolean isAlarmDated(long dateTime)
    {
        boolean ret = false;
        
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        calendar.setTimeInMillis(dateTime);
        
        // 两种情况认为是过期的.
        
        // 1. 错过了上次闹钟时间，闹钟时间小于当前时间
        if (dateTime - currentTime < 400)
            ret = true;
        // 2. 闹钟时间距当前时间超过12小时
        if (dateTime - currentTime > 12 * 60 * 60 * 1000)
            ret = true;
        
        Logger.debug("NotificationCheckUpdateManager", "isAlarmDated() | " + ret);
        
        return ret;
    }
    
}
