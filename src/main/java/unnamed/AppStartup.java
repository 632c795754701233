package unnamed;

import android.content.Context;

/**
 * 每个进程启动时的记录
 */
public class AppStartup {

    public static void init(Context context) {
        Logger.info("AppStartup", "start " + context.getPackageName() + " version=" + AppInfo2.getInstance(context).getVersionName());
    }
}
