/*
 * Schedules the app's periodic background work as repeating alarms through AlarmScheduler, each
 * under a fixed request code: 1004 hourly, 1005, 1006 and 1007 every twelve hours, and 1009, 1012
 * and 1014 daily. Each start method is guarded by an in-memory flag so that repeat calls in one
 * process do not reschedule. The matching stop method cancels by the same code and clears the
 * flag. Monthly reminders instead use one-shot alarms keyed by action string and are gated on a
 * stored month value. stopAllTasks calls every stop method, and showNotification builds a
 * vibrating notification and hands it to NotificationHelper2.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;

import com.iflytek.guardstationlib.media.MobiGuardMediaType;
import com.iflytek.guardstationlib.uba.DKeyValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BackgroundTaskManager2 {

    /**
     * These flags are not persisted: a new process starts with all false, so the start methods
     * will schedule again even if alarms from an earlier process are still registered.
     */
    private boolean queryTaskStarted = false;
    private boolean oneHourTaskStarted = false;
    private boolean oneDayTaskStarted = false;
    private boolean attributionTaskStarted = false;
    private boolean oneAtOneClockTaskStarted = false;

    private Context context;
    private NotificationHelper2 notifier;

    /**
     * Volatile plus the double check in getInstance means only one instance is built even when
     * threads race on the first call.
     */
    private static volatile BackgroundTaskManager2 instance;

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static BackgroundTaskManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (BackgroundTaskManager2.class) {
                if (instance == null) {
                    instance = new BackgroundTaskManager2(context);
                }
            }
        }
        return instance;
    }

    private BackgroundTaskManager2(Context context) {
        this.context = context;
        this.notifier = new NotificationHelper2(this.context);
    }

    /**
     * All three are computed in int arithmetic before widening; the largest, 86,400,000, is still
     * below the int limit of about 2.1 billion.
     */
    private final long ONE_HOUR_MILLIS = 1000 * 60 * 60;
    private final long TWELVE_HOURS_MILLIS = 1000 * 60 * 60 * 12;
    private final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;

    public void startQueryTasks() {
        Logger.debug("BackgroundTaskManager", "startQueryTasks begin");
        // The flag is set before any alarm is scheduled, so even a null operator counts as started
        // and leaves only alarm 1007 running.
        if (queryTaskStarted) {
            Logger.debug("BackgroundTaskManager", "mHasStartQueryTask is true");
            return;
        } else {
            queryTaskStarted = true;
        }

        String operator = AccountManager.getUserOperator();

        if (operator != null && operator.contains("移动")) {
            // The first run of alarm 1005 is twelve hours from now, not immediately.
            AlarmScheduler.startRepeatingAlarm(context, 1005, TWELVE_HOURS_MILLIS, System.currentTimeMillis() + TWELVE_HOURS_MILLIS);
        }
        if (operator != null && (operator.contains("联通") || operator.contains("电信"))) {
            // 随机选取8点到10点之间的时间点，若该小时已过则推迟12小时
            Calendar calendar = Calendar.getInstance();

            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            // target is 8..10. If the current hour is at or past it, 12 is added: at 09:xx with target 8
            // it becomes 20. At 23:xx with target 8 it is 20, still earlier than now, so the slot
            // moves on another 12 hours below.
            int target = DateUtils.randomInRange(8, 10);
            if (currentHour >= target) {
                target += 12;
            }

            calendar.set(Calendar.HOUR_OF_DAY, target);
            calendar.set(Calendar.MINUTE, DateUtils.randomInRange(0, 59));
            calendar.set(Calendar.SECOND, DateUtils.randomInRange(0, 59));
            // The random minute can still put the slot behind the clock. For example, at 20:30 a
            // target of 8 becomes 20, and a minute of 10 gives 20:10, which is past; adding 12
            // hours gives 08:10 the next day.
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.HOUR_OF_DAY, 12);
            }

            Logger.debug("BackgroundTaskManager", "start12HourQueryTask: hour: "
                    + calendar.get(Calendar.HOUR_OF_DAY) + "minutes: " + calendar.get(Calendar.MINUTE)
                    + "seconds: " + calendar.get(Calendar.SECOND));

            // The second time exists only for the saved string: with a twelve-hour repeat, the
            // alarm fires at both times each day.
            Calendar calendar2  =  (Calendar) calendar.clone();
            calendar2.add(Calendar.HOUR_OF_DAY, 12);

            Calendar[] alarmClocks=new Calendar[]{calendar,calendar2};
            saveAlarmClocks(alarmClocks);
            AlarmScheduler.startRepeatingAlarm(context, 1006, TWELVE_HOURS_MILLIS,
                    calendar.getTimeInMillis());
        }

        // Alarm 1007 is scheduled for every operator, with its first run 10 ms from now.
        AlarmScheduler.startRepeatingAlarm(context, 1007, TWELVE_HOURS_MILLIS, System.currentTimeMillis() + 10);
    }

    /**
     * Saves the times as "[HH:mm,HH:mm]", for example "[08:10,20:10]". The trailing comma is
     * removed by deleteCharAt, so the array must not be empty.
     */
    private void saveAlarmClocks(Calendar[] alarmCalendars){
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("[");
        for (Calendar alarmCalendar : alarmCalendars) {
            stringBuilder.append(new SimpleDateFormat("HH:mm").format(alarmCalendar.getTime()));
            stringBuilder.append(",");
        }
        stringBuilder.deleteCharAt(stringBuilder.length()-1);
        stringBuilder.append("]");
        SettingsManager.getInstance().putString("alarmclock",stringBuilder.toString());
    }

    /**
     * All three codes are cancelled together, whichever of them the operator branches actually
     * scheduled.
     */
    public void stopQueryTasks() {
        if (queryTaskStarted) {
            queryTaskStarted = false;
            AlarmScheduler.cancelTaskAlarm(context, 1005);
            AlarmScheduler.cancelTaskAlarm(context, 1006);
            AlarmScheduler.cancelTaskAlarm(context, 1007);
        }
    }

    public void startOneHourQueryTask() {
        Logger.debug("BackgroundTaskManager", "setOneHourQueryTask begin");

        if (!oneHourTaskStarted) {
            if (NetworkUtil.isMobileConnected(context)) {
                AlarmScheduler.startRepeatingAlarm(context, 1004,
                        ONE_HOUR_MILLIS, System.currentTimeMillis() + 10);
                // The flag is set only after scheduling succeeds. A call without a mobile
                // connection therefore leaves the task unstarted, and a later call can retry.
                oneHourTaskStarted = true;
            } else {
                Logger.debug("BackgroundTaskManager", "isMobileNetworkConnected is false");
            }
        } else {
            Logger.debug("BackgroundTaskManager", "mHasStartOneHourQueryTask is true");
        }
    }

    public void stopOneHourQueryTask() {
        if (oneHourTaskStarted) {
            oneHourTaskStarted = false;
            AlarmScheduler.cancelTaskAlarm(context, 1004);
        }
    }

    public void startAttributionCheckTask() {
        Logger.debug("BackgroundTaskManager", "begin doOneDayAttributionOperatorCheckTask");

        if (attributionTaskStarted) {
            Logger.debug("BackgroundTaskManager", "doOneDayAttributionOperatorCheckTask is true");
        } else {
            Calendar calendar = Calendar.getInstance();
            // The time is today between 08:00:00 and 21:59:59. It is not moved to tomorrow when it
            // is already past, so the first trigger time handed to AlarmScheduler can be in the
            // past.
            calendar.set(Calendar.HOUR_OF_DAY, DateUtils.randomInRange(8, 21));
            calendar.set(Calendar.MINUTE, DateUtils.randomInRange(0, 59));
            calendar.set(Calendar.SECOND, DateUtils.randomInRange(0, 59));

            Logger.debug("BackgroundTaskManager", "doOneDayAttributionOperatorCheckTask: hour: "
                    + calendar.get(Calendar.HOUR_OF_DAY) + "minutes: " + calendar.get(Calendar.MINUTE)
                    + "seconds: " + calendar.get(Calendar.SECOND));

            AlarmScheduler.startRepeatingAlarm(context, 1012, ONE_DAY_MILLIS,
                    calendar.getTimeInMillis());
            attributionTaskStarted = true;
        }
    }

    public void stopAttributionCheckTask() {
        if (attributionTaskStarted) {
            attributionTaskStarted = false;
            Logger.debug("BackgroundTaskManager", "stopOneDay8To22Task");
            AlarmScheduler.cancelTaskAlarm(context, 1012);
        }
    }

    public void startOneDayTask() {
        Logger.debug("BackgroundTaskManager", "begin doOneDayAttributionOperatorCheckTask");

        if (oneDayTaskStarted) {
            Logger.debug("BackgroundTaskManager", "doOneDayAttributionOperatorCheckTask is true");
        } else {
            Calendar calendar = Calendar.getInstance();
            // Any hour 0 to 23 today; like the attribution task, it is not advanced when already
            // past.
            calendar.set(Calendar.HOUR_OF_DAY, DateUtils.randomInRange(0, 23));
            calendar.set(Calendar.MINUTE, DateUtils.randomInRange(0, 59));
            calendar.set(Calendar.SECOND, DateUtils.randomInRange(0, 59));

            Logger.debug("BackgroundTaskManager", "doOneDayAttributionOperatorCheckTask: hour: "
                    + calendar.get(Calendar.HOUR_OF_DAY) + "minutes: " + calendar.get(Calendar.MINUTE)
                    + "seconds: " + calendar.get(Calendar.SECOND));

            AlarmScheduler.startRepeatingAlarm(context, 1009, ONE_DAY_MILLIS,
                    calendar.getTimeInMillis());
            oneDayTaskStarted = true;
        }
    }

    public void stopOneDayTask() {
        if (oneDayTaskStarted) {
            oneDayTaskStarted = false;
            Logger.debug("BackgroundTaskManager", "stopOneDayTask");
            AlarmScheduler.cancelTaskAlarm(context, 1009);
        }
    }

    public void startOneAtOneClockTask() {
        Logger.debug("BackgroundTaskManager", "begin doOneDayAtOneClockTask");

        if (!oneAtOneClockTaskStarted) {
            // Fixed at 01:00:00 today, so after 1 a.m. the first trigger time is already past.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            AlarmScheduler.startRepeatingAlarm(context, 1014, ONE_DAY_MILLIS,
                    calendar.getTimeInMillis());
            oneAtOneClockTaskStarted = true;
        }
    }

    public void stopOneAtOneClockTask() {
        if (oneAtOneClockTaskStarted) {
            oneAtOneClockTaskStarted = false;
            Logger.debug("BackgroundTaskManager", "stopOneDayAtOneClockTask");
            AlarmScheduler.cancelTaskAlarm(context, 1014);
        }
    }

    /**
     * Only days 1–3, 11–13 and 25–27 schedule anything, each window with its own setting key and
     * action; on any other day the call does nothing.
     */
    public void startNotificationTasks() {
        // 当前时间
        Calendar ca = Calendar.getInstance();
        // 在月初 1-3  日
        if (ca.get(Calendar.DATE) >= 1 && ca.get(Calendar.DATE) <= 3) {
            Logger.debug("BackgroundTaskManager", "startNotifycationTask： begin of month");
            scheduleMonthlyNotification("BackgroundTaskManager.BEGIN_MONTH_OF_NOTIFYCATION", "com.iflytek.mobiflow.ACTION_BEGIN_MONTH_OF_NOTIFYCATION",
                    createNotificationTime());
        }
        // 在月中 11-13 日
        else if (ca.get(Calendar.DATE) >= 11 && ca.get(Calendar.DATE) <= 13) {
            Logger.debug("BackgroundTaskManager", "startNotifycationTask： middle of month");
            scheduleMonthlyNotification("BackgroundTaskManager.MIDDLE_MONTH_OF_NOTIFYCATION",
                    "com.iflytek.mobiflow.ACTION_MIDDLE_MONTH_OF_NOTIFYCATION", createNotificationTime());
        }
        // 在月末 25-27日
        else if (ca.get(Calendar.DATE) >= 25 && ca.get(Calendar.DATE) <= 27) {
            Logger.debug("BackgroundTaskManager", "startNotifycationTask： end of month");
            scheduleMonthlyNotification("BackgroundTaskManager.END_MONTH_OF_NOTIFYCATION", "com.iflytek.mobiflow.ACTION_END_MONTH_OF_NOTIFYCATION",
                    createNotificationTime());
        }
    }

    /**
     * These alarms have no started flag and are cancelled by action string, so calling this when
     * nothing is scheduled is allowed.
     */
    public void stopNotificationTasks() {
        AlarmScheduler.cancelActionAlarm(context, "com.iflytek.mobiflow.ACTION_BEGIN_MONTH_OF_NOTIFYCATION");
        AlarmScheduler.cancelActionAlarm(context, "com.iflytek.mobiflow.ACTION_MIDDLE_MONTH_OF_NOTIFYCATION");
        AlarmScheduler.cancelActionAlarm(context, "com.iflytek.mobiflow.ACTION_END_MONTH_OF_NOTIFYCATION");
    }

    public void showNotification(int notificationId, int icon, String title, String text,
                                 DKeyValue.KEY_FT08001_FT09005_D_TYPE resultType, MobiGuardMediaType mediaType) {
        Notification notification = NotificationHelper.buildNotificationWithExtras(context,icon,title,text,resultType, mediaType, null, notificationId);
        // OR-ing adds vibration while keeping any default bits the helper already set.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // 生成通知
        notifier.showNotification(context, notificationId, notification, resultType);
    }

    /**
     * 本月记录的月份与提醒时间的月份不同时才设定提醒
     */
    private void scheduleMonthlyNotification(String setting, String action, Calendar calendar) {
        // 本月该提醒还未设置 启动定时器
        if (SettingsManager.getInstance().getInt(setting) != calendar.get(Calendar.MONTH)) {
            Logger.debug("BackgroundTaskManager", "startNotificationTask: startTask");
            AlarmScheduler.setActionAlarm(context, action, calendar.getTimeInMillis());
        }
    }

    /**
     * Returns today at a random hour from 8 to 22, or the next hour if that one is not still
     * ahead. For example, at 15:20 with a random 12 the hour becomes 16. At 23:xx any random value
     * gives 24, which a lenient Calendar rolls to 00 of the next day.
     */
    private Calendar createNotificationTime() {
        // 提醒时间随机取8点到22点之间，若该时间已过则取当前小时的下一小时
        Calendar c = Calendar.getInstance();
        int time = DateUtils.randomInRange(8,22);
        if(c.get(Calendar.HOUR_OF_DAY)>=time){
            time = c.get(Calendar.HOUR_OF_DAY)+1;
        }
        c.set(Calendar.HOUR_OF_DAY, time);
        c.set(Calendar.MINUTE, DateUtils.randomInRange(0,59));
        c.set(Calendar.SECOND, DateUtils.randomInRange(0,59));
        Logger.debug("BackgroundTaskManager", "hour:" + c.get(Calendar.HOUR_OF_DAY) + ", minute:" + c.get(Calendar.MINUTE)+", seconds:"+c.get(Calendar.SECOND));
        return c;
    }

    public void stopAllTasks() {
        // The stops are independent; each one only acts on its own flag or action.
        Logger.debug("BackgroundTaskManager", "begin stopAllTask");
        stopQueryTasks();
        stopOneHourQueryTask();
        stopAttributionCheckTask();
        stopOneAtOneClockTask();
        stopNotificationTasks();
        stopOneDayTask();
    }
}
