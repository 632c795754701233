// Stand-in for the maker's unpublished media library class MediaPlayerService: the service that
// reads flow reminders aloud. The voice files are not available, so it plays nothing and stops.
package com.iflytek.guardstationlib.media;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MediaPlayerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
