package unnamed;

import com.iflytek.mobiflow.MainApp;

/**
 * The kind of network the app is on now, as reported with statistics and requests.
 */
public enum NetworkStatus {
    wifi, mobile, none;

    public static NetworkStatus getCurrent() {
        switch (NetworkUtil.getInstance(MainApp.getApp()).getNetworkType()) {
            case NetworkUtil.TYPE_WIFI:
                return wifi;
            case NetworkUtil.TYPE_MOBILE:
                return mobile;
            default:
                return none;
        }
    }
}
