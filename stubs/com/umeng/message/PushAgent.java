// Stand-in for the Umeng push SDK's PushAgent (com.umeng.message, not served here): keeps the
// enabled state and the intent service class that receives pushed messages. No Umeng server is
// reached; a run or test hands a message to that service with deliver(context, body).
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushAgent {
    public static boolean DEBUG = false;

    private static PushAgent instance;

    private final Context context;
    private final SharedPreferences preferences;
    private Class<?> intentServiceClass;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setPushIntentServiceClass(Class<?> serviceClass) {
        intentServiceClass = serviceClass;
    }

    public void onAppStart() {
    }

    public void enable() {
        preferences.edit().putBoolean("enabled", true).commit();
    }

    public void disable() {
        preferences.edit().putBoolean("enabled", false).commit();
    }

    public boolean isEnabled() {
        return preferences.getBoolean("enabled", false);
    }

    /**
     * Hands a pushed message (the JSON text Umeng would send) to the registered intent service,
     * as the SDK does when a message arrives while push is enabled.
     */
    public boolean deliver(String body) {
        if (!isEnabled() || intentServiceClass == null) {
            return false;
        }
        Intent intent = new Intent(context, intentServiceClass);
        intent.putExtra("body", body);
        context.startService(intent);
        return true;
    }
}
