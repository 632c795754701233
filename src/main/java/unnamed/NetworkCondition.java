package unnamed;

import android.net.NetworkInfo;

/**
 * 网络变化条件：NetworkStatusChangeReceiver 在网络变化时逐个检查，满足时调用 onMatch
 */
public interface NetworkCondition {

    boolean isMatch(NetworkInfo network, NetworkInfo lastNetwork);

    void onMatch();
}
