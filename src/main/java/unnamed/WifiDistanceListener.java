/*
 * Callback pair fired when a geofence, identified by its id, is entered or left.
 */
package unnamed;

/**
 * 地理围栏的监听
 */
public interface WifiDistanceListener {
    void onEnter(int distanceId, float distance);

    void onLeave(int distanceId, float distance);
}
