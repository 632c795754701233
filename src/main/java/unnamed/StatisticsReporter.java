package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics: each event id (FTxxxxx, ICxxxxx) with its key/values. There is no statistics
 * server here, so events are only written to the app's log.
 */
public class StatisticsReporter {
    private static final String TAG = "StatisticsReporter";

    public static void report(Context context, String eventId) {
        report(context, eventId, new HashMap<String, String>());
    }

    public static void report(Context context, String eventId, String key, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        report(context, eventId, params);
    }

    public static void report(Context context, String eventId, Map<String, String> params) {
        Logger.info(TAG, "event " + eventId + " " + params);
    }

    public static void reportEvent(Context context, String eventId) {
        report(context, eventId);
    }

    public static void reportEvent(Context context, String eventId, String key, String value) {
        report(context, eventId, key, value);
    }

    public static void reportEvent(Context context, String eventId, Map<String, String> params) {
        report(context, eventId, params);
    }
}
