package unnamed;

import android.text.TextUtils;

/**
 * Gray (staged rollout) switches of the statistics log, as "id:value" entries: the value the
 * server hands out (setGrayValue) and the entries the app records itself; "1" means on.
 */
public class StatisticsLogger {
    private static final String KEY_PREFIX = "com.iflytek.mobi.STATISTICS_LOG_";
    private static StatisticsLogger instance;

    public static synchronized StatisticsLogger getInstance() {
        if (instance == null) {
            instance = new StatisticsLogger();
        }
        return instance;
    }

    public void setGrayValue(String grayValue) {
        if (TextUtils.isEmpty(grayValue)) {
            return;
        }
        for (String entry : grayValue.split("[,;]")) {
            record(entry.trim());
        }
    }

    public void record(String entry) {
        int index = entry.indexOf(':');
        if (index > 0) {
            SettingsManager.getInstance().putString(KEY_PREFIX + entry.substring(0, index), entry.substring(index + 1));
        }
    }

    public boolean isEnabled(String id) {
        return "1".equals(SettingsManager.getInstance().getString(KEY_PREFIX + id, ""));
    }
}
