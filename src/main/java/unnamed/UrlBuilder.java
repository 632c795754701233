package unnamed;

/**
 * 业务请求地址：业务号、时间戳和服务器标识拼在业务服务地址后
 */
public class UrlBuilder {

	public static String makeUrl(int bizId, String timeStamp, String serverId) {
		return ServerUrls.getFlowWalletUrl() + "?c=" + bizId + "&t=" + timeStamp + "&s=" + serverId;
	}
}
