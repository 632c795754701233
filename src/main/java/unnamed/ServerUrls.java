/*
 * Holds the fixed server endpoint strings and exposes them through getters. The two apply methods
 * copy the flow-wallet and resource URLs into UrlConfig. Because they assign the current
 * reference, reassigning the public resourceUrl after applyResourceUrl has run does not change
 * UrlConfig.resourceUrl until applyResourceUrl is called again.
 */
package unnamed;

public class ServerUrls {
    private static String flowWalletUrl = "http://client.example/flowwallet/do";
	
    public static String resourceUrl = "http://client.example/resource/do";
    private static String passportUrl = "http://passport.example/account";
    private static String ossUrl = "http://oss.example/do";
    private static String logUrl = "http://log.example/log";
    private static String noticeUrl = "http://notice.example/do";
	
    public static String getOssUrl() {
		return ossUrl;
	}
	
	public static String getLogUrl() {
		return logUrl;
	}
	
	public static String getNoticeUrl() {
		return noticeUrl;
	}
	
	
	public static String getFlowWalletUrl() {
		return flowWalletUrl;
	}
	
	public static String getPassportUrl() {
		return passportUrl;
	}
	
	public static void applyFlowWalletUrl() {
		UrlConfig.flowWalletUrl = getFlowWalletUrl();
	}
	
	public static void applyResourceUrl() {
		UrlConfig.resourceUrl = resourceUrl;
	}
    
}
