package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * What the world around the phone gives it, as a phone takes it in: mobile data used (the byte
 * counters, per app too), the Wi-Fi network it joins or leaves for mobile data, the place it is at
 * (fixes through LocationManager), downloads that finish, and the clock's tick every minute.
 */
class World {
    private final Host host;
    private Location place;
    private long lastFix;
    private long second;
    private long minute;

    World(Host host) {
        this.host = host;
        // the counters count from the phone's start
        ShadowTrafficStats.setMobileRxBytes(0);
        ShadowTrafficStats.setMobileTxBytes(0);
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        second = ShadowSystem.currentTimeMillis() / 1000;
        minute = second / 60;
    }

    /** MB used over mobile data, counted to the app of this package too where one is named. */
    void data(double mb, String pkg) throws Exception {
        long bytes = (long) (mb * 1024 * 1024);
        ShadowTrafficStats.setMobileRxBytes((int) (TrafficStats.getMobileRxBytes() + bytes));
        ShadowTrafficStats.setTotalRxBytes((int) (TrafficStats.getTotalRxBytes() + bytes));
        if (pkg != null) {
            int uid = host.app.getPackageManager().getPackageInfo(pkg, 0).applicationInfo.uid;
            ShadowUidTrafficStats.received.merge(uid, bytes, Long::sum);
        }
    }

    /** Wi-Fi is switched on (if it was off) and joins this network. */
    void wifi(String ssid, String bssid) {
        WifiManager wm = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        if (!wm.isWifiEnabled()) {
            switched(true);
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(-50);
        shadowOf(wm).setConnectionInfo(info);
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The phone leaves its Wi-Fi network (Wi-Fi stays on) and goes on over mobile data. */
    void mobile() {
        WifiManager wm = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance());
        network(ConnectivityManager.TYPE_MOBILE);
    }

    /** Wi-Fi is switched off: the phone goes on over mobile data. */
    void wifiOff() {
        switched(false);
        mobile();
    }

    private void switched(boolean on) {
        ((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
        host.app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        boolean onWifi = type == ConnectivityManager.TYPE_WIFI;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(onWifi ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                onWifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(active);
        host.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, active).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, type));
        host.settle();
    }

    /**
     * The phone is at this place: location is on, and allowed for the app (as a user does in the
     * phone's settings); a fix goes out now and every second to those who asked.
     */
    void place(double lat, double lng) {
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        place = new Location(LocationManager.NETWORK_PROVIDER);
        place.setLatitude(lat);
        place.setLongitude(lng);
        place.setAccuracy(30);
        fix();
        host.settle();
    }

    private LocationManager locations() {
        return (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
    }

    private void fix() {
        lastFix = ShadowSystem.currentTimeMillis();
        Location l = new Location(place);
        l.setTime(lastFix);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations()).simulateLocation(l);
    }

    /** The clock moved on: a fix a second after the last, downloads done each second, the tick each minute. */
    void clockMoved() {
        long now = ShadowSystem.currentTimeMillis();
        if (place != null && now - lastFix >= 1000) {
            fix();
        }
        if (now / 1000 != second) {
            second = now / 1000;
            finishDownloads();
        }
        if (now / 60000 != minute) {
            minute = now / 60000;
            host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            host.settle();
        }
    }

    /** Each download asked for is done: its file stands at its destination, and the phone says so. */
    private void finishDownloads() {
        DownloadManager dm = (DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor c = dm.query(new DownloadManager.Query())) {
            while (c.moveToNext()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                    continue;
                }
                long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                DownloadManager.Request r = shadowOf(dm).getRequest(id);
                if (shadowOf(r).getDestination() != null) {
                    File file = new File(shadowOf(r).getDestination().getPath());
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                shadowOf(r).setStatus(DownloadManager.STATUS_SUCCESSFUL);
                host.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the app's worker threads are still at what they were handed: neither idle in their
     * pool (or the event bus's queue) nor asleep on one of the app's own timers.
     */
    static boolean workersBusy() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey().getName().startsWith("pool-") && busy(t.getValue())) {
                return true;
            }
        }
        return false;
    }

    private static boolean busy(StackTraceElement[] stack) {
        for (StackTraceElement f : stack) {
            if (f.getMethodName().equals("getTask") || f.getMethodName().equals("sleep")
                    || f.getClassName().endsWith("PendingPostQueue")) {
                return false;
            }
        }
        return stack.length > 0;
    }
}
