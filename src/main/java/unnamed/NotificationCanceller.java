/*
 * Static entry point that forwards a cancel by id to NotificationHelper2.cancelNotification.
 */
package unnamed;

import android.content.Context;

/**
 * 通知取消入口。
 */

public class NotificationCanceller
{
    
    public static void cancel(Context pContext, int id)
    {
        NotificationHelper2.cancelNotification(pContext, id);
    }
}
