/*
 * Builds the flow notification for an item, picking the white or black background builder from a
 * persisted boolean setting.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;

import com.iflytek.guardstationlib.notification.aidl.NotificationItem;
import com.iflytek.notification.service.FlowSingleBlackNotificationBuilder;
import com.iflytek.notification.service.FlowSingleWhiteNotificationBuilder;

/**
 * 通知工厂类
 */
public class NotificationFactory2
{

    /**
     * 创建流量通知
     * 
     * @param context
     *            上下文内容
     * @param iconResId
     *            通知显示的图标
     * @param entity
     *            通知显示的内容
     * @return 经过包装类组装好的通知
     */
    public static Notification createNotification(Context context, int iconResId, NotificationItem entity)
    {
        Notification notification = null;
        // isWhite为true, 是白色通知栏条; false为黑色通知栏条
        boolean isWhite = SettingsManager.getInstance().getBoolean("com.iflytek.mobi.IS_NOTIFICATION_BACKGROUND_WHITE", false);

        if (true == isWhite)
        {
            Logger.debug("FlowNotificationFactory", "isWhite?:"+isWhite);
            // 白色通知栏条
            notification = new FlowSingleWhiteNotificationBuilder(context, iconResId, entity).buildNotification();
        }
        else
        {
            Logger.debug("FlowNotificationFactory", "isWhite?:"+isWhite);
            // 黑色通知栏条
            notification = new FlowSingleBlackNotificationBuilder(context, iconResId, entity).buildNotification();
        }

        // Returns whatever the chosen builder's buildNotification produced; no further checks are
        // made here.
        return notification;
    }
}
