package unnamed;

/**
 * 业务地址配置，启动时由 ServerUrls 写入
 */
public class UrlConfig {

    public static String flowWalletUrl;

    public static String resourceUrl;
}
