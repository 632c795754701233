// Stand-in for the AMap (Gaode) location SDK's LocationManagerProxy (old v1 API). Fixes come from
// android.location.LocationManager: the "lbs" mode is the network and passive providers (plus GPS
// when setGpsEnable(true)); a minTime below 0 asks for one fix. Geofence alerts are computed here from the
// real distance between each fix and the fence centre: crossing the radius sends the alert's
// PendingIntent with the extras "status" (1 entered, 0 left) and "distance" (metres, float).
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

    /** Interval of the updates that watch the fences while any fence is set. */
    private static final long FENCE_INTERVAL_MS = 60 * 1000L;

    private static LocationManagerProxy instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> requests =
            new HashMap<AMapLocationListener, LocationListener>();
    private final List<Fence> fences = new ArrayList<Fence>();
    private boolean gpsEnabled = true;
    private boolean watchingFences = false;

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy(context);
        }
        return instance;
    }

    public void setGpsEnable(boolean enable) {
        gpsEnabled = enable;
    }

    public synchronized void requestLocationData(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        removeUpdates(listener);
        final boolean single = minTime < 0;
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (single) {
                    removeUpdates(listener);
                }
                checkFences(location);
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }
        };
        List<String> providers = providersFor(provider);
        if (providers.isEmpty()) {
            fail(listener, AMapLocException.ERROR_CODE_PROVIDER_UNAVAILABLE, "no enabled location provider");
            return;
        }
        try {
            for (String p : providers) {
                locationManager.requestLocationUpdates(p, Math.max(minTime, 0L), minDistance, forward,
                        Looper.getMainLooper());
            }
            requests.put(listener, forward);
        } catch (SecurityException e) {
            locationManager.removeUpdates(forward);
            fail(listener, AMapLocException.ERROR_CODE_NO_PERMISSION, e.toString());
        }
    }

    public synchronized void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = requests.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }

    public synchronized void addGeoFenceAlert(double latitude, double longitude, float radius,
            long expiration, PendingIntent intent) {
        Fence fence = new Fence();
        fence.latitude = latitude;
        fence.longitude = longitude;
        fence.radius = radius;
        fence.expiresAt = expiration < 0 ? -1L : SystemClock.elapsedRealtime() + expiration;
        fence.intent = intent;
        fences.add(fence);
        watchFences();
    }

    public synchronized void removeGeoFenceAlert(PendingIntent intent) {
        for (int i = fences.size() - 1; i >= 0; i--) {
            if (fences.get(i).intent.equals(intent)) {
                fences.remove(i);
            }
        }
        if (fences.isEmpty() && watchingFences) {
            locationManager.removeUpdates(fenceWatcher);
            watchingFences = false;
        }
    }

    /**
     * "lbs" is the network provider plus the passive one (fixes other apps asked for, so it still
     * works when network location is off); GPS joins when enabled. Only enabled providers are used.
     */
    private List<String> providersFor(String provider) {
        List<String> wanted = new ArrayList<String>();
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            wanted.add(LocationManager.GPS_PROVIDER);
        } else {
            wanted.add(LocationManager.NETWORK_PROVIDER);
            wanted.add(LocationManager.PASSIVE_PROVIDER);
            if (gpsEnabled) {
                wanted.add(LocationManager.GPS_PROVIDER);
            }
        }
        List<String> result = new ArrayList<String>();
        for (String p : wanted) {
            try {
                if (locationManager.getAllProviders().contains(p) && locationManager.isProviderEnabled(p)) {
                    result.add(p);
                }
            } catch (IllegalArgumentException e) {
                // unknown provider on this device
            }
        }
        return result;
    }

    /** The error reaches the listener later, as a reply from the location service would. */
    private void fail(final AMapLocationListener listener, int code, String message) {
        final AMapLocation location = new AMapLocation("lbs", new AMapLocException(code, message));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(location);
            }
        });
    }

    private void watchFences() {
        if (watchingFences) {
            return;
        }
        List<String> providers = providersFor("lbs");
        try {
            for (String p : providers) {
                locationManager.requestLocationUpdates(p, FENCE_INTERVAL_MS, 0f, fenceWatcher,
                        Looper.getMainLooper());
            }
            watchingFences = !providers.isEmpty();
        } catch (SecurityException e) {
            locationManager.removeUpdates(fenceWatcher);
        }
    }

    private final LocationListener fenceWatcher = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            checkFences(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /** Sends an alert for every fence whose side of the radius the fix has changed. */
    private synchronized void checkFences(Location location) {
        long now = SystemClock.elapsedRealtime();
        for (int i = fences.size() - 1; i >= 0; i--) {
            Fence fence = fences.get(i);
            if (fence.expiresAt >= 0 && now > fence.expiresAt) {
                fences.remove(i);
                continue;
            }
            float[] results = new float[1];
            Location.distanceBetween(fence.latitude, fence.longitude, location.getLatitude(),
                    location.getLongitude(), results);
            float distance = results[0];
            boolean inside = distance <= fence.radius;
            // The first fix only reports an entry; after that every crossing is reported.
            if ((fence.inside == null && inside) || (fence.inside != null && fence.inside != inside)) {
                Intent fillIn = new Intent();
                fillIn.putExtra("status", inside ? 1 : 0);
                fillIn.putExtra("distance", distance);
                try {
                    fence.intent.send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    fences.remove(i);
                    continue;
                }
            }
            fence.inside = inside;
        }
    }

    private static class Fence {
        double latitude;
        double longitude;
        float radius;
        long expiresAt;
        PendingIntent intent;
        Boolean inside;
    }
}
