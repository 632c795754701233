package unnamed;

import android.content.Context;

import java.io.File;

/**
 * BLC（版本、公告）客户端的初始化入口
 */
public class BlcManager {

    private static BlcManager instance;

    private final Context context;
    private String blcDir;
    private String appKey;
    private String appSecret;
    private String appVersion;
    private String ossUrl;
    private String logUrl;
    private String noticeUrl;
    private boolean debug;

    private BlcManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BlcManager getInstance(Context context) {
        if (instance == null) {
            instance = new BlcManager(context);
        }
        return instance;
    }

    /**
     * 记下 BLC 目录、密钥、本地版本和服务地址，本地版本交给版本检测使用
     */
    public void init(String blcDir, String appKey, String appSecret, String appVersion, String ossUrl,
            String logUrl, String noticeUrl, boolean debug) {
        this.blcDir = blcDir;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.appVersion = appVersion;
        this.ossUrl = ossUrl;
        this.logUrl = logUrl;
        this.noticeUrl = noticeUrl;
        this.debug = debug;
        UpdateChecker.getInstance(context).setAppVersion(appVersion);
        Logger.debug("BlcManager", "init dir=" + blcDir + " version=" + appVersion + " oss=" + ossUrl
                + " log=" + logUrl + " notice=" + noticeUrl + " debug=" + debug);
    }

    /**
     * 准备 BLC 数据目录
     */
    public void downloadBlc(Context context) {
        if (blcDir != null) {
            File dir = new File(blcDir);
            if (!dir.exists() && !dir.mkdirs()) {
                Logger.warn("BlcManager", "create blc dir failed: " + blcDir);
            }
        }
    }
}
