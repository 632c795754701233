package unnamed;

import android.app.Activity;

/**
 * 主界面启动时的记录
 */
public class StartupHelper {

    public static void initActivity(Activity activity) {
        Logger.info("StartupHelper", "enter " + activity.getClass().getSimpleName()
                + " action=" + (activity.getIntent() != null ? activity.getIntent().getAction() : null));
    }
}
