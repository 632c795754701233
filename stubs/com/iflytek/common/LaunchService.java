// Stand-in for the maker's unpublished launch library service LaunchService: a background service
// woken by an alarm (through the app's AlarmReceiver, which it registers at runtime). On each
// alarm it starts itself again so its work keeps running.
package com.iflytek.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LaunchService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void onAlarm(LaunchService service) {
        if (service != null) {
            service.startService(new Intent(service, LaunchService.class));
        }
    }
}
