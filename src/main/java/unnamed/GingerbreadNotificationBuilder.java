package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * API 9-10的通知组装：在已填好的Notification上补全屏Intent
 */
class GingerbreadNotificationBuilder
{
    static Notification build(Notification n, Context context, CharSequence contentTitle, CharSequence contentText,
            PendingIntent contentIntent, PendingIntent fullScreenIntent)
    {
        n.fullScreenIntent = fullScreenIntent;
        return n;
    }
}
