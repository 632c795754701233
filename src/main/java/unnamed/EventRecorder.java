package unnamed;

import android.content.Context;

/**
 * SDK 事件的本地记录：交给统计上报，SDK 日志打开时同时写日志
 */
public class EventRecorder {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void recordEvent(Context context, String eventId, String eventLabel) {
        if (LogConfig.isLogEnabled()) {
            Logger.info("EventRecorder", "event " + eventId + " = " + eventLabel);
        }
        StatisticsReporter.report(context != null ? context : appContext, eventId, "label", eventLabel);
    }
}
