package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip 压缩与解压; 失败时返回空数组
 */
public class GzipUtil {

	public static byte[] compress(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(data);
			gzip.close();
		} catch (IOException e) {
			Logger.error("GzipUtil", "compress error: " + e);
			return new byte[0];
		}
		return out.toByteArray();
	}

	public static byte[] decompress(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
			byte[] buffer = new byte[1024];
			int len;
			while ((len = gzip.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			gzip.close();
		} catch (IOException e) {
			Logger.error("GzipUtil", "decompress error: " + e);
			return new byte[0];
		}
		return out.toByteArray();
	}
}
