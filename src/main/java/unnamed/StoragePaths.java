package unnamed;

import android.content.Context;
import android.os.Environment;

/**
 * The app's folders on the shared storage, named after the app (MainApp sets the name first).
 */
public class StoragePaths {
    public static String workDir;
    public static String rootPath;
    public static String IMAGE_DIR;
    public static String cachePath;
    public static String cacheDir;
    public static String LOG_DIR;

    static {
        setAppName("Flow");
    }

    public static void setAppName(String appName) {
        workDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appName + "/";
        // Share images are written and read in the same folder.
        rootPath = workDir + "image/";
        IMAGE_DIR = rootPath;
        cachePath = workDir + "cache/";
        cacheDir = cachePath;
        LOG_DIR = workDir + "log/";
    }

    public static String getBlcDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/blc";
    }
}
