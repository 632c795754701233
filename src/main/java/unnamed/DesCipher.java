package unnamed;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密, 密钥取前 8 个字节; 失败时返回空数组
 */
public class DesCipher {

	public static byte[] encrypt(byte[] data, byte[] key) {
		return doFinal(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(byte[] data, byte[] key) {
		return doFinal(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] doFinal(int mode, byte[] data, byte[] key) {
		try {
			Key secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, secretKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			Logger.error("DesCipher", "des error: " + e);
		}
		return new byte[0];
	}
}
