package host;

import android.net.TetheringManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's tethering service, which Robolectric does not run: without it every tethering
 * query (e.g. ConnectivityManager.getTetherableWifiRegexs) waits 60 s for a service that never
 * comes. The phone answers with its Wi-Fi interface patterns, and that it can tether (it has a
 * hotspot, see Hotspot).
 */
@Implements(value = TetheringManager.class, isInAndroidSdk = false)
public class ShadowTetheringManager {

    @Implementation
    protected String[] getTetherableWifiRegexs() {
        return new String[] {"wlan\\d", "softap\\d"};
    }

    @Implementation
    protected boolean isTetheringSupported() {
        return true;
    }
}
