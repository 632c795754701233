package unnamed;

import android.content.Context;

/**
 * 推送信息汇报接口，由推送库的实现类（反射加载）提供
 */
public interface PushService
{
    void init(Context context);

    void recordEvent(Context context, String eventId, String eventLabel);
}
