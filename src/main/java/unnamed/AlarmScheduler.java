package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.iflytek.mobiflow.backgroundservice.MainService;
import com.iflytek.mobiflow.base.mutiprocess.BackgroundService;

/**
 * Type 0 is RTC_WAKEUP, so trigger times are wall-clock milliseconds and the alarm wakes the
 * device.
 */
public class AlarmScheduler
{

    public AlarmScheduler()
    {
    }

    public static void startRepeatingAlarm(Context context, int taskType, long interval, long triggerAtTime)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
        alarmManager.setRepeating(0, triggerAtTime, interval, buildServiceIntent(context, taskType));
    }

    public static void setActionAlarm(Context context, String action, long triggerAtTime)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
        alarmManager.set(0, triggerAtTime, buildActionIntent(context, action));
    }

	public static void setTaskAlarm(Context context, int taskType, long triggerAtTime)
	{
		  AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
		  alarmManager.set(0, triggerAtTime, buildServiceIntent(context, taskType));
	}
	/**
	 * Matches the alarm only because the PendingIntent is rebuilt with the same request code and
	 * target.
	 */
	public static void cancelTaskAlarm(Context context, int taskType)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
        alarmManager.cancel(buildServiceIntent(context, taskType));
    }
    /**
     * taskType is the request code, so each task type keeps one alarm that a new call replaces.
     * 0x8000000 is FLAG_UPDATE_CURRENT, which refreshes the extras.
     */
    private static PendingIntent buildServiceIntent(Context extContext, int taskType)
    {
        Context context = extContext;
        Intent intent = new Intent(context, MainService.class);
        intent.putExtra("task_type", taskType);
        return PendingIntent.getService(context, taskType, intent, 0x8000000 | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent buildActionIntent(Context extContext, String action)
    {
        Context context = extContext;
        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction(action);
        return PendingIntent.getService(context, action.hashCode(), intent, 0x8000000 | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void cancelActionAlarm(Context context, String action)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
        alarmManager.cancel(buildActionIntent(context, action));
    }
}
