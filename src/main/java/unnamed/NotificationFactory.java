package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * 通知工厂：把点击/删除的Intent包装成广播PendingIntent，组装Notification
 */
public class NotificationFactory
{
    private static final String CHANNEL_ID = "mobiflow";

    private static NotificationFactory instance;

    public static synchronized NotificationFactory getInstance()
    {
        if (instance == null)
        {
            instance = new NotificationFactory();
        }
        return instance;
    }

    /**
     * 自定义布局的通知
     */
    public Notification createNotification(Context context, int icon, int statusIcon, Intent contentIntent,
            Intent deleteIntent, CharSequence title, CharSequence text, RemoteViews contentView, boolean ongoing)
    {
        return createNotification(context, icon, statusIcon, contentIntent, deleteIntent, title, text, contentView,
                ongoing, 0);
    }

    /**
     * 标准布局的通知
     */
    public Notification createNotification(Context context, int icon, int statusIcon, Intent contentIntent,
            Intent deleteIntent, CharSequence title, CharSequence text, boolean ongoing)
    {
        return createNotification(context, icon, statusIcon, contentIntent, deleteIntent, title, text, null,
                ongoing, 0);
    }

    /**
     * 标准布局的通知，requestCode区分同一action的多条通知
     */
    public Notification createNotification(Context context, int icon, int statusIcon, Intent contentIntent,
            Intent deleteIntent, CharSequence title, CharSequence text, boolean ongoing, int requestCode)
    {
        return createNotification(context, icon, statusIcon, contentIntent, deleteIntent, title, text, null,
                ongoing, requestCode);
    }

    @SuppressWarnings("deprecation")
    private Notification createNotification(Context context, int icon, int statusIcon, Intent contentIntent,
            Intent deleteIntent, CharSequence title, CharSequence text, RemoteViews contentView, boolean ongoing,
            int requestCode)
    {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26)
        {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "灵犀流量",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(statusIcon != 0 ? statusIcon : icon)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        if (contentView != null)
        {
            builder.setContent(contentView);
        }
        if (contentIntent != null)
        {
            builder.setContentIntent(buildBroadcast(context, requestCode, contentIntent));
        }
        if (deleteIntent != null)
        {
            builder.setDeleteIntent(buildBroadcast(context, requestCode, deleteIntent));
        }
        return builder.getNotification();
    }

    private PendingIntent buildBroadcast(Context context, int requestCode, Intent intent)
    {
        // 通知回调只发给本应用的接收器
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
