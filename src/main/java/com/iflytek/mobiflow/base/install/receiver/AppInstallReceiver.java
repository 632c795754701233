/*
 * Listens for package broadcasts and acts only when a removed package's data string contains
 * com.iflytek.mobiwallet. On that event it starts NotificationService with notification_type 1001
 * and then MainService with task_type 1002; the log messages describe these as cancelling a
 * notification and sending it again. Other actions and packages are logged and ignored.
 */
package com.iflytek.mobiflow.base.install.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.mobiflow.backgroundservice.MainService;
import com.iflytek.notification.service.NotificationService;

import unnamed.Logger;

/**
 * 接收应用卸载广播
 */

public class AppInstallReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("AppInstallReceiver", "action:" + intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            Logger.debug("AppInstallReceiver", "remove:" + intent.getDataString());
            // The data string has the form package:<name>, so the contains check also matches any
            // package whose name merely includes the wallet name.
            String packThis = intent.getDataString();
            if (!TextUtils.isEmpty(packThis) && packThis.contains("com.iflytek.mobiwallet")) {
                Logger.debug("AppInstallReceiver", "取消通知");
                Intent intent_notification = new Intent(context, NotificationService.class);
                // NotificationService reads the request type from this extra, while MainService
                // below is driven by the task_type extra instead.
                intent_notification.putExtra("notification_type", 1001);
                intent_notification.setAction("com.iflytek.notification.service.NotificationService");
                context.startService(intent_notification);
                Logger.debug("AppInstallReceiver", "重新发送通知");
                Intent intent2 = new Intent(context, MainService.class);
                intent2.putExtra("task_type", 1002);
                context.startService(intent2);
            }
        }
    }
}
