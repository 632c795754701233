/*
 * Notifications the geofence manager sends to its client: entering or leaving a common wifi zone,
 * and the result of a location request.
 */
package unnamed;

import com.iflytek.mobiflow.safe.commwifiNotifySdk.entities.CommonWifi;
import com.iflytek.mobiflow.safe.commwifiNotifySdk.entities.WifiLocation;

public interface WifiNotifyListener {
    void onEnterWifi(CommonWifi wifi, float distance);

    void onLeaveWifi(CommonWifi wifi, float distance);

    void onLocationResult(WifiLocation location, int code);
}
