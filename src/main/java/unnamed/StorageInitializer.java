package unnamed;

import java.io.File;

/**
 * 建立应用在存储卡上的目录（图片、缓存、日志）
 */
public class StorageInitializer {

    public static void init() {
        String[] dirs = {StoragePaths.IMAGE_DIR, StoragePaths.cacheDir, StoragePaths.LOG_DIR};
        for (String path : dirs) {
            if (path != null) {
                File dir = new File(path);
                if (!dir.exists() && !dir.mkdirs()) {
                    Logger.warn("StorageInitializer", "mkdirs failed: " + path);
                }
            }
        }
    }
}
