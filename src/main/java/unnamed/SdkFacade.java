/*
 * Forwards initialisation and event records first to EventRecorder and then, when a push service
 * exists, to that service.
 */
package unnamed;

import android.content.Context;

/**
 * sdk信息汇报门面类.
 */
public final class SdkFacade
{

    /**
     * Fetched once when the class loads; if it is null, init and recordEvent use EventRecorder
     * alone.
     */
    private static PushService delegate = PushFactory.getPushInstance();

    public static void init(Context context) {

        EventRecorder.init(context);

        // 推送信息汇报
        if (null != delegate) {
            delegate.init(context);
        }

    }

    /**
     * 记录汇报事件.
     * 
     * @param eventId 事件id.
     * @param eventLabel 事件信息.
     */
    public static void recordEvent(Context context, String eventId, String eventLabel) {

        EventRecorder.recordEvent(context, eventId, eventLabel);

        // 推送事件
        if (null != delegate) {
            delegate.recordEvent(context, eventId, eventLabel);
        }
    }

    public static void setLogEnabled(boolean flag) {
        LogConfig.setLogEnabled(flag);
    }

}
