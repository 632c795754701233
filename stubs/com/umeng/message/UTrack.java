// Stand-in for the Umeng push SDK's UTrack (com.umeng.message, not served here): message click
// tracking, which the SDK would report to the Umeng server; kept as a local count here.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class UTrack {
    private static UTrack instance;

    private final SharedPreferences preferences;

    private UTrack(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack(context);
        }
        return instance;
    }

    public void trackMsgClick(Object message) {
        preferences.edit().putInt("clicks", preferences.getInt("clicks", 0) + 1).commit();
    }
}
