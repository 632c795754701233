/*
 * Logs messages for the whole process, off by default until setLoggingEnabled(true). Each message
 * goes to logcat and, if a path has been set, is also written to that file as a GBK-encoded line
 * with a timestamp. The flag and the path are static, so one setting applies to every caller.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogUtil {
	private static String tag = "CommonWifiNotify";
	private static String logFilePath;
	private static boolean appendMode;
	private static boolean loggingEnabled = false;

	public static void writeLog(String logContent) {
		if (loggingEnabled) {
			Log.i(tag, logContent);
			if (logFilePath == null || logFilePath.equals(""))
				return;
			OutputStreamWriter writer = null;
			try {
				File logFile = new File(logFilePath);
				if (!logFile.exists())
					logFile.createNewFile();
				// Once the file is over 5 MiB (5,242,880 bytes) it is opened in overwrite mode, so
				// it is cut down to this one line; otherwise the line is appended.
				if (logFile.length() > 1024 * 1024 * 5) {
					appendMode = false;
				} else {
					appendMode = true;
				}
				String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.CHINESE).format(System.currentTimeMillis());
				
				writer = new OutputStreamWriter(new FileOutputStream(logFile,appendMode), "gbk");	
				writer.write(currentTime + ": " + logContent);
				writer.write("\r\n");
				writer.flush();
				
			} catch (Exception e) {
				// Write failures are only logged to logcat and never reach the caller.
				Log.e(tag, "saveLogOnSDCard()", e);
			} finally {
				if (writer != null)
					try {
						writer.close();
					} catch (IOException e) {
						Log.e(tag, "saveLogOnSDCard()", e);
					}
			}
		}
	}

	public static void setLoggingEnabled(boolean loggingEnable) {
		loggingEnabled = loggingEnable;
	}

	public static void setLogFilePath(String filePathAndName) {
		logFilePath = filePathAndName;
	}
}
