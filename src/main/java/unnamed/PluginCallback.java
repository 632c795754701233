package unnamed;

import android.content.Intent;

/**
 * 插件回调：版本检查结果，以及从插件返回本应用的入口
 */
public interface PluginCallback {

    void onPluginVersionCheck(boolean hasNewVersion);

    Intent getEnterPluginIntent();
}
