package unnamed;

import android.os.SystemClock;

/**
 * Swallows repeated clicks: isThrottled is true for a click that comes within the interval of the
 * last one let through.
 */
public class ClickThrottle {
    private final long interval;
    private long lastClickTime;

    public ClickThrottle(long interval) {
        this.interval = interval;
    }

    public boolean isThrottled() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
