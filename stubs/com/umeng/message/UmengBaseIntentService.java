// Stand-in for the Umeng push SDK's UmengBaseIntentService (com.umeng.message, not served here):
// the service a pushed message is handed to. Each start command carrying a message (extra
// "body", the message JSON) is passed to onMessage(Context, Intent), which the app overrides.
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class UmengBaseIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessage(this, intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    protected void onMessage(Context context, Intent intent) {
    }
}
