package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

/**
 * The app's identity as the guard station (卫士站) holds it: version, channel, the business
 * server id used in request URLs, the BLC config and the device fields sent with account requests.
 */
public class AppInfo2 {
    private static AppInfo2 instance;

    private final Context context;
    private final Config config = new Config();
    private final AccountDataStore accountDataStore;
    private String guardName;
    private Configuration configuration;

    private AppInfo2(Context context) {
        this.context = context.getApplicationContext();
        this.accountDataStore = new AccountDataStore(this.context, this);
    }

    public static synchronized AppInfo2 create(Context context) {
        if (instance == null) {
            instance = new AppInfo2(context);
        }
        return instance;
    }

    public static AppInfo2 getInstance(Context context) {
        return create(context);
    }

    public void setGuardName(String guardName) {
        this.guardName = guardName;
    }

    public void init(Configuration configuration, Context context) {
        this.configuration = configuration;
        Logger.info("AppInfo2", "init " + guardName + " locale=" + configuration.locale);
    }

    public Config getConfig() {
        return config;
    }

    public AccountDataStore getAccountDataStore() {
        return accountDataStore;
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /** The id of the business server the request URLs name (s=). */
    public String getServerId() {
        return config.serverId;
    }

    /** The channel the app was shipped through: meta-data UMENG_CHANNEL in the manifest. */
    public String getChannelId() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("AppInfo2", "getChannelId", e);
        }
        return "";
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("AppInfo2", "getPackageInfo", e);
            return null;
        }
    }

    /** Product id, BLC credentials and the BLC token (kept in the settings once issued). */
    public static class Config {
        private String productId = "";
        private String blcKey = "BLC_KEY_PLACEHOLDER";
        private String blcSecret = "BLC_SECRET_PLACEHOLDER";
        private String serverId = "1";

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductId() {
            return productId;
        }

        public String getBlcKey() {
            return blcKey;
        }

        public String getBlcSecret() {
            return blcSecret;
        }

        public String getToken() {
            return SettingsManager.getInstance().getString("com.iflytek.mobi.BLC_TOKEN", "");
        }

        public void setToken(String token) {
            SettingsManager.getInstance().putString("com.iflytek.mobi.BLC_TOKEN", token);
        }
    }
}
