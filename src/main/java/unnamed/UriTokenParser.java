package unnamed;

import android.net.Uri;

/**
 * 解析其他应用（灵犀）跳转登录时携带的 token：viafly://mobiflow/login?token=xxx
 */
public class UriTokenParser {

    private static UriTokenParser instance;

    public static synchronized UriTokenParser getInstance() {
        if (instance == null) {
            instance = new UriTokenParser();
        }
        return instance;
    }

    /**
     * 没有 token 时返回空串
     */
    public String parseToken(Uri uri) {
        String token = null;
        if (uri != null && uri.isHierarchical()) {
            token = uri.getQueryParameter("token");
        }
        return token == null ? "" : token;
    }
}
