package unnamed;

import java.util.Map;

/**
 * 业务信息：业务号、请求地址、时间戳、密钥、加密类型等
 */
public class BusinessInfo {

	private final int bizTag;
	private final String url;
	private final String timeStamp;
	private final byte[] key;
	private final int encryptType;
	private final int uisKey;
	private final Map<String, Object> extraInfo;

	public BusinessInfo(int bizTag, String url, String timeStamp, byte[] key, int encryptType, int uisKey,
			Map<String, Object> extraInfo) {
		this.bizTag = bizTag;
		this.url = url;
		this.timeStamp = timeStamp;
		this.key = key;
		this.encryptType = encryptType;
		this.uisKey = uisKey;
		this.extraInfo = extraInfo;
	}

	public int getBizTag() {
		return bizTag;
	}

	public String getUrl() {
		return url;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public byte[] getKey() {
		return key;
	}

	public int getEncryptType() {
		return encryptType;
	}

	public int getUisKey() {
		return uisKey;
	}

	public Map<String, Object> getExtraInfo() {
		return extraInfo;
	}

	@Override
	public String toString() {
		return "BusinessInfo [bizTag=" + bizTag + ", url=" + url + ", timeStamp=" + timeStamp + "]";
	}
}
