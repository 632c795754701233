package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络切换判断
 */
public class NetworkSwitchUtil {

    /**
     * 上一个网络是已连接的 Wi-Fi，当前网络是已连接的移动网络
     */
    public static boolean isWifiToMobile(NetworkInfo network, NetworkInfo lastNetwork) {
        return lastNetwork != null && lastNetwork.getType() == ConnectivityManager.TYPE_WIFI
                && lastNetwork.isConnected()
                && network != null && network.getType() == ConnectivityManager.TYPE_MOBILE
                && network.isConnected();
    }
}
