/*
 * Receives one location fix, tagged with the id of the request that asked for it and an error
 * code.
 */
package unnamed;

import com.iflytek.mobiflow.safe.commwifiNotifySdk.entities.WifiLocation;

public interface LocationCallback {

    void onLocation(WifiLocation wifiGeoFence, int state, int errcode);
}
