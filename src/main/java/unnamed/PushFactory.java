/*
 * Loads one PushService implementation by class name through reflection and keeps it in a static
 * field. A failed load is logged and returns null, and the next call tries again.
 */
package unnamed;

import android.util.Log;

final class PushFactory {
    static PushService pushInstance = null;
    protected static PushService getPushInstance() {
        if (pushInstance != null)  {
            return pushInstance;
        }

        try {
            pushInstance = (PushService) Class.forName("com.iflytek.common.push.impl.PushImpl").newInstance();
            if (pushInstance != null) {
                return pushInstance;
            }
        } catch (Exception e) {
            Log.e("PushFactory", "getPushInstance not found push instance.");
        }

        return null;
    }
}
