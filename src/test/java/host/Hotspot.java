package host;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's Wi-Fi hotspot. SDK 35's WifiManager has lost setWifiApEnabled, which apps of the
 * time looked up on the class of the WifiManager they were handed; this phone's WifiManager has
 * it. It switches the hotspot (its configuration kept as WifiManager keeps it), keeps the
 * hotspot's state and sends WIFI_AP_STATE_CHANGED at each switch. A device on the hotspot uses
 * mobile data through the phone ({@link #use}).
 */
public class Hotspot extends WifiManager {

    private static final long MB = 1024L * 1024L;

    private final Context app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile int state = WIFI_AP_STATE_DISABLED;

    private Hotspot(Context app, WifiManager plain) {
        super(app, ReflectionHelpers.getField(plain, "mService"), Looper.getMainLooper());
        this.app = app;
    }

    /** The app's context hands out this WifiManager. */
    static void install(Application app) {
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        context.setSystemService(Context.WIFI_SERVICE,
                new Hotspot(app, (WifiManager) app.getSystemService(Context.WIFI_SERVICE)));
    }

    /** Switches the hotspot on (with this configuration, or the kept one when null) or off. */
    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        if (enabled && config != null) {
            setWifiApConfiguration(config);
        }
        switchTo(enabled ? WIFI_AP_STATE_ENABLING : WIFI_AP_STATE_DISABLING);
        main.post(() -> switchTo(enabled ? WIFI_AP_STATE_ENABLED : WIFI_AP_STATE_DISABLED));
        return true;
    }

    @Override
    public int getWifiApState() {
        return state;
    }

    private void switchTo(int next) {
        Intent changed = new Intent(WIFI_AP_STATE_CHANGED_ACTION)
                .putExtra(EXTRA_WIFI_AP_STATE, next).putExtra(EXTRA_PREVIOUS_WIFI_AP_STATE, state);
        state = next;
        main.post(() -> app.sendBroadcast(changed));
    }

    /**
     * A device joins the hotspot and uses mb MB: the phone fetches them over mobile data (mobile
     * and total bytes received) and hands them on through the hotspot (total bytes sent). It takes
     * real time, as the app's own timers count in it: about a second to join, then the MB, then
     * two seconds more.
     */
    static void use(Host host, double mb) {
        Hotspot ap = (Hotspot) host.app.getSystemService(Context.WIFI_SERVICE);
        if (ap.state != WIFI_AP_STATE_ENABLED) {
            throw new IllegalStateException("the hotspot is off");
        }
        realTime(host, 1000);
        host.data(mb, null);
        ShadowTrafficStats.setTotalTxBytes((int) (TrafficStats.getTotalTxBytes() + (long) (mb * MB)));
        realTime(host, 2000);
    }

    private static void realTime(Host host, long ms) {
        for (long end = System.nanoTime() + ms * 1000000L; System.nanoTime() < end; ) {
            host.settle();
        }
    }
}
