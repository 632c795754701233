package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: lines go to android.util.Log while logging is enabled (MainApp switches it by
 * build type); writeToFile also appends the line to StoragePaths.LOG_DIR.
 */
public class Logger {
    private static final String LOG_FILE = "flow.log";
    private static boolean enabled = false;

    public static void init(Context context) {
        File dir = new File(StoragePaths.LOG_DIR);
        if (enabled && !dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isLoggingEnabled() {
        return enabled;
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    public static void error(String tag, Throwable tr) {
        error(tag, "", tr);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void writeToFile(String content) {
        if (!enabled) {
            return;
        }
        FileWriter writer = null;
        try {
            File dir = new File(StoragePaths.LOG_DIR);
            dir.mkdirs();
            writer = new FileWriter(new File(dir, LOG_FILE), true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + ": " + content);
        } catch (IOException e) {
            Log.e("Logger", "writeToFile()", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e("Logger", "writeToFile()", e);
                }
            }
        }
    }
}
