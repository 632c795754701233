// Stand-in for the AMap (Gaode) location SDK's AMapLocationListener (old v1 API): an Android
// LocationListener that also receives AMap fixes, which carry an error code.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
