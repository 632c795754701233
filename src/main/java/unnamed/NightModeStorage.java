/*
 * Static wrapper over SettingsManager keys for the night time range and for the per-type monthly
 * records that NightModeNotifyStatusMachine keeps.
 */
package unnamed;

public class NightModeStorage {
    /**
     * 保存夜间模式的起止时间
     */
    public static void saveNightTime(String startTime, String endTime) {
        // Both ends are stored as the raw text from the reply and are parsed later with "HH:mm".
        SettingsManager.getInstance().putString("com.iflytek.mobi.NIGHT_MODE_START_TIME", startTime);
        SettingsManager.getInstance().putString("com.iflytek.mobi.NIGHT_MODE_END_TIME", endTime);
    }

    public static void saveNotifyType(String notifyType, String date) {
        // The key is a fixed prefix plus a name such as "<TYPE>.notification", and the value is a
        // "yyyy-MM" month.
        SettingsManager.getInstance().putString("com.iflytek.mobi.NIGHTMODE_NOTIFYTYPE_" +
                notifyType, date);
    }

    public static String getNotifyType(String notifyType) {
        return SettingsManager.getInstance().getString("com.iflytek.mobi.NIGHTMODE_NOTIFYTYPE_" +
                notifyType, "1970-00");
    }

    public static boolean getShowSwitch(String notifyType) {
        // Reads a boolean under a separate key prefix and returns false when nothing is stored.
        return SettingsManager.getInstance().getBoolean("com.iflytek.mobi.NIGHTMODE_SHOW_SWITCH_" +
                notifyType, false);
    }

    /**
     * True once a month has been saved under this key with saveNotifyType.
     */
    public static boolean contains(String notifyType) {
        return SettingsManager.getInstance().getString("com.iflytek.mobi.NIGHTMODE_NOTIFYTYPE_" +
                notifyType, null) != null;
    }

    public static String getString(String notifyType) {
        // Same key and same "1970-00" default as getNotifyType.
        return getNotifyType(notifyType);
    }

    /**
     * The default "0" fails "HH:mm" parsing, which keeps night time inactive until a range is
     * saved.
     */
    public static String getStartTime() {
        return SettingsManager.getInstance().getString("com.iflytek.mobi.NIGHT_MODE_START_TIME", "0");
    }

    public static String getEndTime() {
        return SettingsManager.getInstance().getString("com.iflytek.mobi.NIGHT_MODE_END_TIME", "0");
    }
}
