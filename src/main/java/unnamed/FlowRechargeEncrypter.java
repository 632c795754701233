/*
 * Turns a JSON request string into a transport string and turns a response back into JSON, using a
 * key made of a fixed prefix plus the last three characters of a timestamp. Requests go from UTF-8
 * bytes through DES encryption and gzip to Base64. Responses go the reverse way: Base64 decode,
 * gunzip, DES decrypt, then UTF-8 text. A request and its response must use the same timestamp for
 * the keys to match.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public class FlowRechargeEncrypter {

	/**
	 * 生成des加密的密钥
	 * 
	 * @param salt
	 * @param timeStamp
	 */
	private static String buildDesKey(String salt, String timeStamp) {
		// The timestamp needs at least three characters, otherwise substring throws. For example,
		// salt S with timestamp "98765" gives S followed by "765".
		int len = timeStamp.length();
		String baseKey = salt + timeStamp.substring(len - 3);
		return baseKey;
	}

	/**
	 * 加密请求内容。 1.des加密。 2. gzip压缩。
	 * 
	 * @param str
	 * @param key
	 * @return 已加密的字节。
	 */
	private static byte[] encryptPayload(String str, byte[] key) {

		byte[] byTemp = null;
		try {
			byTemp = str.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			byTemp = str.getBytes();
		}

		// 进行DES加密
		byTemp = DesCipher.encrypt(byTemp, key);

		// 进行gzip压缩
		try {
			byTemp = GzipUtil.compress(byTemp);
		} catch (Exception e) {
			// If compression fails, the error is logged and the DES output is returned
			// uncompressed.
			Logger.error("FlowRechargeEncrypter", "startRequest() gZip error!", e);
		}

		return byTemp;
	}

	/**
	 * 
	 * 加密json的请求字符串
	 * 
	 * @param jsonbag
	 */

	public static String encryptRequest(String jsonbag, String timeStamp) {

		// 获取加密的密钥
		String desKey = buildDesKey("<des-key-prefix>", timeStamp);

		byte[] encodeBytes = encryptPayload(jsonbag, desKey.getBytes());
		
		String base64Str = Base64Util.encode(encodeBytes);
		
		String keyParamStr = new String(base64Str);

		return keyParamStr;

	}

	/**
	 * 
	 * 解密请求内容
	 * 
	 * @param byTemp
	 * @param key
	 * @return 将byTemp 进行des解密，返回解密后的String
	 */
	private static String decryptPayload(byte[] byTemp, byte[] key) {
		String byTempStr = "";

		// 1. key is null
		if (null == key) {
			if (null != byTemp) {
				byTempStr = new String(byTemp);
			}

			return byTempStr;
		}

		// 解密
		byTemp = DesCipher.decrypt(byTemp, key);

		try {
			byTempStr = new String(byTemp, "utf-8");
		} catch (UnsupportedEncodingException e) {

			byTempStr = new String(byTemp);
		}

		return byTempStr;
	}

	/**
	 * 
	 * 解密返回的json字符串
	 * 
	 * @param reader
	 */
	public static String decryptResponse(String reader, String timeStamp) {
		String key;

		// 获取加密密钥
		key = buildDesKey("<des-key-prefix>", timeStamp);

		// If UTF-8 is reported unsupported, decoding goes on with this empty array.
		byte[] result = new byte[0];
		try {
			result = reader.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byTemp = GzipUtil.decompress(Base64Util.decode(result));

		// 解密
		String decrypted = decryptPayload(byTemp, key.getBytes());

		return decrypted;
	}
}
