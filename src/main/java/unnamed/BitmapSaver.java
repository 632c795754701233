package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片的下载、读取、缩放和保存
 */
public class BitmapSaver {

	public static Bitmap loadBitmap(String url) {
		InputStream in = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			in = connection.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Logger.error("BitmapSaver", "" + e.toString());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
		int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
		int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 保存为 dir + name（PNG）；overwrite 为 false 且文件已在时保留原文件
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, String dir, String name, boolean overwrite) {
		if (bitmap == null || dir == null || name == null) {
			return false;
		}
		File directory = new File(dir);
		if (!directory.exists() && !directory.mkdirs()) {
			return false;
		}
		File file = new File(directory, name);
		if (file.exists() && !overwrite) {
			return true;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Logger.error("BitmapSaver", "" + e.toString());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
