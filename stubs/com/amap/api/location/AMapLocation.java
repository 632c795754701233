// Stand-in for the AMap (Gaode) location SDK's AMapLocation (old v1 API): an Android Location with
// the AMap error attached (error code 0 for a good fix).
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

    private final AMapLocException exception;

    /** A fix handed on from android.location.LocationManager. */
    public AMapLocation(Location location) {
        super(location);
        exception = new AMapLocException(AMapLocException.ERROR_CODE_NONE, "success");
    }

    /** A failed request: no position, only the error. */
    public AMapLocation(String provider, AMapLocException exception) {
        super(provider);
        this.exception = exception;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
