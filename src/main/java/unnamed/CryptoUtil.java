package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求密钥：由加密类型和请求时间戳生成的 8 字节密钥
 */
public class CryptoUtil {

	public static byte[] generateKey(int encryptType, String timeStamp) {
		byte[] key = new byte[8];
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] md5 = digest.digest((encryptType + ":" + timeStamp).getBytes());
			System.arraycopy(md5, 0, key, 0, key.length);
		} catch (NoSuchAlgorithmException e) {
			Logger.error("CryptoUtil", "" + e.toString());
		}
		return key;
	}
}
