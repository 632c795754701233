/*
 * Turns accepted notices into stored BlcNotificationInfo rows and posts them as status-bar
 * notifications under timing rules. saveNotice converts a Notice, stores it through
 * NotificationDataHelper and then runs postDailyNotices. Posting happens only between 08:00 and
 * 22:00 local time. A row is posted when it is inside its start–end window, has showTimes left and
 * was last pushed more than 23 hours ago; rows outside their window are cancelled and deleted.
 * pushNotification writes a per-msgId timestamp in SettingsManager, and isRepeatIntervalPassed
 * reads it back.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.iflytek.blc.notice.Notice;
import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.base.blc.notice.BlcNotificationInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class NotificationManager2 {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile NotificationManager2 instance;
    private Context context;

    private NotificationManager2(Context pContext) {
        context = pContext;
    }

    /**
     * The first caller's context is kept for every later notification call.
     */
    public static NotificationManager2 getInstance(Context pContext) {
        if (instance == null) {
            synchronized (NotificationManager2.class) {
                if (instance == null) {
                    instance = new NotificationManager2(pContext);
                }
            }
        }
        return instance;
    }

    /**
     * 查询数据库有效消息，有效消息推送通知
     */
    public void postDailyNotices() {
        // Outside the posting hours the whole pass is skipped, including deletion of expired rows.
        if (true == isPostTimeValid()) {
            // queryAllNotices returns null for an empty table, so both null and empty are checked.
            List<BlcNotificationInfo> notificationList = queryAllNotices();
            if (notificationList != null && notificationList.size() != 0) {
                for (BlcNotificationInfo blcNotificationInfo : notificationList) {
                    Logger.debug("BlcNotificeManager", "postBLCNotificationOneDay,BlcNotificationInfo: " + blcNotificationInfo.toString());
                    boolean isNoticeShowTimwVaild = isWithinDisplayPeriod(blcNotificationInfo);
                    Logger.debug("BlcNotificeManager", "isNoticeShowTimwVaild: " + isNoticeShowTimwVaild);
                    if (true == isNoticeShowTimwVaild) {
                        // Pushing comes before the decrement, so the count drops only when a
                        // notification is shown. For example, showTimes 2 gives at most two
                        // notifications, more than 23 hours apart and each within posting hours.
                        if (blcNotificationInfo.getShowTimes() > 0 && true == isRepeatIntervalPassed(blcNotificationInfo.getMsgId())) {
                            pushNotification(blcNotificationInfo);
                            decrementShowTimes(blcNotificationInfo);
                        }
                    } else {
                        // A row outside its window, or with a missing date, has its notification
                        // cancelled and then every row with that msgId deleted.
                        NotificationHelper2.cancelNotification(this.context, blcNotificationInfo.getMsgId());
                        DataSupport.deleteAll(BlcNotificationInfo.class, "msgid = ?", String.valueOf(blcNotificationInfo.getMsgId()));
                    }
                }
            }
        }
    }

    /**
     * 清楚数据库无效消息以及通知栏无效消息
     */
    public void cancelInvalidNotices() {
        Logger.debug("BlcNotificeManager", "cancelInvaildBlcNotice");
        // Unlike postDailyNotices, this cleanup runs at any hour and never posts.
        List<BlcNotificationInfo> notificationList = queryAllNotices();
        if (notificationList == null || notificationList.size() == 0) {
            return;
        }

        for (BlcNotificationInfo blcNotificationInfo : notificationList) {
            Logger.debug("BlcNotificeManager", "cancelInvaildBlcNotice,BlcNotificationInfo: " + blcNotificationInfo.toString());
            boolean isNoticeShowTimwVaild = isWithinDisplayPeriod(blcNotificationInfo);
            if (false == isNoticeShowTimwVaild) {
                NotificationHelper2.cancelNotification(this.context, blcNotificationInfo.getMsgId());
                DataSupport.deleteAll(BlcNotificationInfo.class, "msgid = ?", String.valueOf(blcNotificationInfo.getMsgId()));
            }
        }
    }

    /**
     * 保存到本地数据库并推送有效消息
     *
     * @param notice
     */
    public void saveNotice(Notice notice) {
        Logger.debug("BlcNotificeManager", "saveBlcNoticeData: " + notice.toString());
        BlcNotificationInfo blcNotificationInfoSub = new BlcNotificationInfo();
        // A non-numeric msgId or dcount makes Integer.parseInt throw NumberFormatException before
        // anything is saved.
        blcNotificationInfoSub.setMsgId(Integer.parseInt(notice.getMsgId()));
        // Dates must be in yyyy-MM-dd HH:mm:ss form; an unparseable string leaves the date null,
        // so isWithinDisplayPeriod rejects the row and a later pass deletes it.
        blcNotificationInfoSub.setStartTime(parseDate(notice.getExtraInfo().get("dstarttime")));
        blcNotificationInfoSub.setEndTime(parseDate(notice.getExtraInfo().get("dendtime")));
        blcNotificationInfoSub.setNoticeBarTitle(notice.getExtraInfo().get("noticebartitle"));
        blcNotificationInfoSub.setNoticeBarContent(notice.getContent());
        blcNotificationInfoSub.setShowTimes(Integer.parseInt(notice.getExtraInfo().get("dcount")));
        blcNotificationInfoSub.setExtra(notice.getExtraInfo().get("actid"));
        blcNotificationInfoSub.setActionId(notice.getActionId());
        blcNotificationInfoSub.setOpenUrl(notice.getExtraInfo().get("openurl"));
        blcNotificationInfoSub.setShowId(notice.getExtraInfo().get("showid"));
        blcNotificationInfoSub.setTypeId(notice.getTypeId());
        // The row is stored first so that postDailyNotices, which reads only from the database,
        // can see it.
        NotificationDataHelper.saveOrUpdate(blcNotificationInfoSub);
        postDailyNotices();
    }

    /**
     * 是否到达重复推送时间间隔，23小时推送一次
     *
     * @param msgId
     * @return true 到达重复推送时间间隔，false 没有到达重复推送时间间隔
     */
    private boolean isRepeatIntervalPassed(int msgId) {
        long lastPushedTime = SettingsManager.getInstance().getLong(
                "com.iflytek.mobi.BLC_NOTIFICATION_INTERVAL" + msgId, 0L);

        // The limit is 82,800,000 ms, which still fits in an int. A missing key defaults to 0, so
        // the first push for a msgId always passes. Example: last push at 09:00 yesterday and now
        // 08:30 gives 23.5 hours, so it passes.
        return (System.currentTimeMillis() - lastPushedTime) > (23 * 60 * 60 * 1000);
    }

    /**
     * 是否到达通知可推送时间
     *
     * @return true 在可推送时间内，false 不在可推送时间内
     */
    private boolean isPostTimeValid() {
        boolean isPostTimeVaild = false;
        // getInstance starts from the current moment, so only the hour, minute and second are
        // replaced; the date stays today and the milliseconds stay as they are.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.HOUR_OF_DAY, 8);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.HOUR_OF_DAY, 22);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);

        long starttime = startCalendar.getTimeInMillis();
        Logger.debug("BlcNotificeManager", "starttime: " + starttime);

        long endTime = endCalendar.getTimeInMillis();
        Logger.debug("BlcNotificeManager", "endTime: " + endTime);

        long currentTime = System.currentTimeMillis();
        Logger.debug("BlcNotificeManager", "System.currentTimeMillis(): " + currentTime);

        // Both bounds are inclusive, so exactly 08:00:00 and 22:00:00 count as valid.
        if (System.currentTimeMillis() >= starttime && System.currentTimeMillis() <= endTime) {
            isPostTimeVaild = true;
            Logger.debug("BlcNotificeManager", "isPostTimeVaild: " + isPostTimeVaild);
        } else {
            Logger.debug("BlcNotificeManager", "isPostTimeVaild: " + isPostTimeVaild);
            isPostTimeVaild = false;
        }

        return isPostTimeVaild;
    }

    /**
     * 是否在消息有效期内
     *
     * @param blcNotificationInfo
     * @return true 有效，false 无效
     */
    private boolean isWithinDisplayPeriod(BlcNotificationInfo blcNotificationInfo) {
        if (blcNotificationInfo == null || blcNotificationInfo.getStartTime() == null
                || blcNotificationInfo.getEndTime() == null) {
            return false;
        }
        long start = 0;
        long end = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            // Formatting and re-parsing cuts each date to whole seconds in local time. For
            // example, an end of 12:00:00.750 compares as 12:00:00.000.
            start = simpleDateFormat.parse(simpleDateFormat.format(blcNotificationInfo.getStartTime())).getTime();
            end = simpleDateFormat.parse(simpleDateFormat.format(blcNotificationInfo.getEndTime())).getTime();
        } catch (ParseException e) {
            return false;
        }

        long current = System.currentTimeMillis();
        // Inclusive on both ends; a start time still in the future also yields false.
        if (start <= current && current <= end) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从本地数据库获得所有有效数据
     *
     * @return 数据库中所有有效数据的集合<br/>
     * 如果数据库为空，返回null<br/>
     */
    private List<BlcNotificationInfo> queryAllNotices() {
        Logger.info("BlcNotificeManager", "method getAllBlcNotificationInfo");
        // Lowercasing gives "showtimes>=0", so rows whose count has reached 0 are still returned
        // and can be deleted once they expire.
        String where = String.format("showTimes>=%d".toLowerCase(), 0);
        Logger.info("BlcNotificeManager", "select * from BlcNotificationInfo where: " + where);
        List<BlcNotificationInfo> blcNotificationInfoList = DataSupport.where(where).find(BlcNotificationInfo.class);
        // An empty result becomes null rather than an empty list, and both callers check for it.
        if (blcNotificationInfoList != null && blcNotificationInfoList.size() > 0) {
            return blcNotificationInfoList;
        } else {
            return null;
        }
    }

    /**
     * convert string to date
     *
     * @param str
     * @return the parsed date, or null if it cannot be parsed
     */
    private Date parseDate(String str) {
        // Uses the same pattern and locale that isWithinDisplayPeriod uses for its round trip.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = null;
        try {
            // A ParseException is swallowed, so a badly formed string yields null.
            date = df.parse(str);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * 数据库可展示次数－1
     *
     * @param blcNotificationInfo
     */
    private void decrementShowTimes(BlcNotificationInfo blcNotificationInfo) {
        if (blcNotificationInfo != null) {
            int showTimes = blcNotificationInfo.getShowTimes();
            Logger.debug("BlcNotificeManager", "showTimes :" + showTimes);
            // Only positive counts are lowered and saved. A row at 0 is kept but never pushed
            // again until it expires and is deleted.
            if (showTimes > 0) {
                blcNotificationInfo.setShowTimes(showTimes - 1);
                blcNotificationInfo.save();
            }
        }
    }

    /**
     * 推送通知
     *
     * @param blcNotificationInfo
     */
    private void pushNotification(BlcNotificationInfo blcNotificationInfo) {
        if (blcNotificationInfo == null) {
            Logger.warn("BlcNotificeManager", "blcNotificationInfo is null");
            return;
        }
        // Tapping the notification delivers this action, with the stored action id and URL as
        // extras.
        Intent clickIntent = new Intent("com.iflytek.mobiflow.notification.callback.temp");
        clickIntent.putExtra("EXTRA_KEY_NEXT_ACTION", DKeyValue.KEY_FT08001_FT09005_D_TYPE.push.toString());
        clickIntent.putExtra("PUSH_ACTION_ID", blcNotificationInfo.getActionId());
        clickIntent.putExtra("PUSH_ACTION_URL", blcNotificationInfo.getOpenUrl());
        // The msgId is given to both the factory and NotificationHelper2, and cancelNotification
        // uses the same id, which ties a stored row to its shown notification.
        Notification noti = NotificationFactory.getInstance().createNotification(context,
                R.drawable.ic_notify_flow_logo,
                R.drawable.ic_notify_flow_logo,
                clickIntent, null,
                blcNotificationInfo.getNoticeBarTitle(),
                blcNotificationInfo.getNoticeBarContent(),
                false,
                blcNotificationInfo.getMsgId());
        NotificationHelper2.showNotification(context,
                blcNotificationInfo.getMsgId(), noti, DKeyValue.KEY_FT08001_FT09005_D_TYPE.push);
        // This timestamp drives isRepeatIntervalPassed for this msgId.
        SettingsManager.getInstance().putLong("com.iflytek.mobi.BLC_NOTIFICATION_INTERVAL" + blcNotificationInfo.getMsgId(), System.currentTimeMillis());
    }
}
