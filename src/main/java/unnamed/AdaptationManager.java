/*
 * Makes sure a copy of the bundled asset config/adaptation.db sits in the app's database
 * directory, then builds the manufacturer detector. getInstance stores the application context
 * before touching Holder. Loading Holder runs the private constructor once, and the constructor
 * copies the database before calling AdaptationDetectorFactory.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AdaptationManager {
	private static Context appContext;

	public static AdaptationManager getInstance(Context context){
		// The context must be stored before Holder is first loaded, because that load runs the
		// constructor, which reads appContext; later calls only overwrite the field.
		appContext = context.getApplicationContext();
		return Holder.INSTANCE;
	}

	private AdaptationManager(){
		initDatabase(appContext);
		AdaptationDetectorFactory.getDetector(appContext);
	}

	private static String databasePath = "/data/data/com.iflytek.mobiwallet//databases/";

	static class Holder{
		static AdaptationManager INSTANCE = new AdaptationManager();
	}

	private void initDatabase(Context context) {
		// 数据库所在目录，以分隔符结尾
		String dbDirPath = context.getDatabasePath("adaptation.db").getParentFile().getAbsolutePath() + File.separator;
		// Replaces the static default path with the directory the platform reports, ending in a
		// separator.
		databasePath = dbDirPath;
		File dbDir = new File(dbDirPath);
		if(!dbDir.exists()) {
			dbDir.mkdirs();
		}
		dbDirPath += "adaptation.db";
		File dbFile = new File(dbDirPath);

		int versionCode = AppInfo2.getVersionCode(appContext);
		CacheStorage setting = StorageFactory.getStorage(context, "adapter");
		//判断适配文件是否存在以及上次更新的版本号
		if (!dbFile.exists() || setting.getInt("adaptation_db_version") != 11
                || setting.getInt("adapt_lx_verion", 0) != versionCode) {
			setting.putInt("adaptation_db_version", 11);
			setting.putInt("adapt_lx_verion", versionCode);

			FileOutputStream fos = null;
			InputStream is = null;
			try {
				is = context.getAssets().open("config/adaptation.db");
				if (dbFile.exists()) {
					dbFile.delete();
				}
				dbFile.createNewFile();
				fos = new FileOutputStream(dbFile);
				byte[] bytes = new byte[1024 * 8];
				int length = -1;
				// Copies in 8 KB chunks until read signals the end of the asset with -1.
				while ((length = is.read(bytes)) > 0) {
					fos.write(bytes, 0, length);
				}
			} catch (IOException e) {
				Logger.error("AdaptationManager", "", e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						Logger.error("AdaptationManager", "copyDataBase | close fileOutputStream error", e);
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Logger.error("AdaptationManager", "copyDataBase | close inputStream error", e);
					}
				}
			}
		}
	}
}
