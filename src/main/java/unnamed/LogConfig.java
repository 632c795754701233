package unnamed;

import android.content.Context;

/**
 * SDK 日志开关
 */
public class LogConfig {

    private static boolean logEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void log(Context context, String msg) {
        if (logEnabled) {
            Logger.debug("LogConfig", msg);
        }
    }
}
