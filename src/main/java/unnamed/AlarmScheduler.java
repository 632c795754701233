/*
 * Schedules and cancels alarms that start one of two services: MainService, carrying an int
 * task_type extra, or BackgroundService, carrying an action string. Each scheduling method and its
 * cancel counterpart build their PendingIntent through the same helper, which is what lets a
 * cancel match the alarm that was set.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.iflytek.mobiflow.backgroundservice.MainService;
import com.iflytek.mobiflow.base.mutiprocess.BackgroundService;

/**
 * The type is RTC_WAKEUP, so trigger times are wall-clock milliseconds and the alarm wakes the
 * device.
 */
public class AlarmScheduler
{

    public AlarmScheduler()
    {
    }

    /**
     * interval is the repeat period in milliseconds after the first trigger; a later call with the
     * same taskType replaces this alarm, including a one-shot one from setTaskAlarm.
     */
    public static void startRepeatingAlarm(Context context, int taskType, long interval, long triggerAtTime)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, interval, buildServiceIntent(context, taskType));
    }

    public static void setActionAlarm(Context context, String action, long triggerAtTime)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, buildActionIntent(context, action));
    }

	public static void setTaskAlarm(Context context, int taskType, long triggerAtTime)
	{
		  AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		  alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, buildServiceIntent(context, taskType));
	}
	public static void cancelTaskAlarm(Context context, int taskType)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancels whichever alarm, repeating or one-shot, was set for this taskType, because the
        // rebuilt PendingIntent has the same target and request code.
        alarmManager.cancel(buildServiceIntent(context, taskType));
    }
    /**
     * taskType is the request code, so each task type keeps one alarm that a new call replaces.
     * FLAG_UPDATE_CURRENT refreshes the extras.
     */
    private static PendingIntent buildServiceIntent(Context context, int taskType)
    {
        Intent intent = new Intent(context, MainService.class);
        intent.putExtra("task_type", taskType);
        return PendingIntent.getService(context, taskType, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent buildActionIntent(Context context, String action)
    {
        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction(action);
        // The action's hashCode is the request code and the action is also part of intent
        // matching, so each action keeps its own alarm; a null action throws NullPointerException
        // here.
        return PendingIntent.getService(context, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void cancelActionAlarm(Context context, String action)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(buildActionIntent(context, action));
    }
}
