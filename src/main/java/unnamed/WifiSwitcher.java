/*
 * Turns Wi-Fi on or off and reports its state through the platform WifiManager, which it fetches
 * on first use from the given context.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * wifi开关管理器，用来控制wifi打开和关闭
 *
 */
public class WifiSwitcher {
   
    private WifiManager wifiManager = null;
	private Context context;

    public WifiSwitcher(Context context) {
        this.context = context;
    }

    /**
     * The system service is looked up once and reused for both setWifiEnabled and isWifiEnabled.
     */
    private WifiManager getWifiManager() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        } 
        return wifiManager;
    }

    public void setWifiEnabled(boolean bEnabled) {
        getWifiManager().setWifiEnabled(bEnabled);
    }

    public boolean isWifiEnabled() {
        return getWifiManager().isWifiEnabled();
    }

}
