package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * API 16+的通知组装：Notification.Builder加上按钮、优先级和展开样式
 */
class JellyBeanBuilder
{
    private Notification.Builder builder;

    JellyBeanBuilder(Context context, Notification n, CharSequence contentTitle, CharSequence contentText,
            CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent,
            PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax, int progress,
            boolean progressIndeterminate, boolean useChronometer, int priority, CharSequence subText)
    {
        builder = HoneycombNotificationBuilder.newBuilder(context, n, contentTitle, contentText, contentInfo,
                tickerView, number, contentIntent, fullScreenIntent, largeIcon)
                .setProgress(progressMax, progress, progressIndeterminate)
                .setUsesChronometer(useChronometer)
                .setPriority(priority)
                .setSubText(subText);
    }

    @SuppressWarnings("deprecation")
    void addAction(int icon, CharSequence title, PendingIntent intent)
    {
        builder.addAction(icon, title, intent);
    }

    void applyBigTextStyle(CharSequence bigContentTitle, boolean useSummary, CharSequence summaryText,
            CharSequence bigText)
    {
        Notification.BigTextStyle style = new Notification.BigTextStyle(builder).setBigContentTitle(bigContentTitle)
                .bigText(bigText);
        if (useSummary)
        {
            style.setSummaryText(summaryText);
        }
    }

    void applyInboxStyle(CharSequence bigContentTitle, boolean useSummary, CharSequence summaryText,
            ArrayList<CharSequence> lines)
    {
        Notification.InboxStyle style = new Notification.InboxStyle(builder).setBigContentTitle(bigContentTitle);
        if (useSummary)
        {
            style.setSummaryText(summaryText);
        }
        for (CharSequence line : lines)
        {
            style.addLine(line);
        }
    }

    void applyBigPictureStyle(CharSequence bigContentTitle, boolean useSummary, CharSequence summaryText,
            Bitmap bigPicture, Bitmap bigLargeIcon, boolean bigLargeIconSet)
    {
        Notification.BigPictureStyle style = new Notification.BigPictureStyle(builder)
                .setBigContentTitle(bigContentTitle).bigPicture(bigPicture);
        if (bigLargeIconSet)
        {
            style.bigLargeIcon(bigLargeIcon);
        }
        if (useSummary)
        {
            style.setSummaryText(summaryText);
        }
    }

    @SuppressWarnings("deprecation")
    Notification build()
    {
        Notification notification = builder.build();
        // 7.0起build()不再生成标准布局，调用者读取contentView时补上
        if (notification.contentView == null && Build.VERSION.SDK_INT >= 24)
        {
            notification.contentView = builder.createContentView();
        }
        return notification;
    }
}
