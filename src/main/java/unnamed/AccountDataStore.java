package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device and app fields sent with every account request (BaseParam).
 */
public class AccountDataStore {
    private final Context context;
    private final AppInfo2 appInfo;

    public AccountDataStore(Context context, AppInfo2 appInfo) {
        this.context = context;
        this.appInfo = appInfo;
    }

    public String getAid() {
        return appInfo.getConfig().getProductId();
    }

    /** The access point the request goes out on. */
    public NetworkStatus getAp() {
        return NetworkStatus.getCurrent();
    }

    public String getDownloadFromId() {
        return appInfo.getChannelId();
    }

    public String getOsid() {
        return "Android" + Build.VERSION.RELEASE;
    }

    public String getUserAgent() {
        return Build.MANUFACTURER + "|" + Build.MODEL;
    }

    public String getVersion() {
        return appInfo.getVersionName();
    }

    public String getImei() {
        return "";
    }

    public String getImsi() {
        return "";
    }

    /** The SIM's own number where the SIM carries it, else empty. */
    public String getCaller() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm != null ? tm.getLine1Number() : null;
            return number != null ? number : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getUid() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
