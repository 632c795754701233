package host;

import android.net.TrafficStats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The phone's byte counters per app (uid), which Robolectric's TrafficStats does not keep; the
 * `data` step adds to them.
 */
@Implements(TrafficStats.class)
public class ShadowUidTrafficStats extends ShadowTrafficStats {
    static final Map<Integer, Long> received = new ConcurrentHashMap<>();

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return received.getOrDefault(uid, 0L);
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        return 0;
    }
}
