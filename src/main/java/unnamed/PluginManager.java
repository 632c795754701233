package unnamed;

/**
 * 插件管理：保存应用注册的插件回调
 */
public class PluginManager {

    private static PluginManager instance;

    private PluginCallback callback;

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public void registerCallback(PluginCallback callback) {
        this.callback = callback;
    }
}
