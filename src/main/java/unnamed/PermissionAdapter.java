/*
 * Asks the permission service for permissions at most once per 24 hours. The time of the last
 * completed request is kept in memory and persisted under "com.iflytek.mobiLAST_GET_PERMISSION".
 * requestPermissions only registers this object as listener. The time is updated in
 * onPermissionsLoaded, and in onErrorCode when the code is 18. Any other error leaves the time as
 * it was, so the next call may request again.
 */
package unnamed;

import android.content.Context;

import com.iflytek.permission.data.Permission;

import java.util.List;

public final class PermissionAdapter implements PermissionListener {
    private static PermissionAdapter instance;
    private long lastPermissionTime = 0;
    private PermissionManager permissionRequester;
    private SettingsManager settings;

    private PermissionAdapter(Context ctx) {
        permissionRequester = PermissionManagerHolder.getInstance();
        settings = SettingsManager.getInstance();
        lastPermissionTime = settings.getLong("com.iflytek.mobiLAST_GET_PERMISSION");

        // A saved time later than the current clock is reset to now in memory only, which starts a
        // fresh 24-hour wait.
        if(lastPermissionTime > System.currentTimeMillis()){
            Logger.log("BlcPermissionAdapter", "loadSavePermission date error,reset to now.");
            lastPermissionTime = System.currentTimeMillis();
        }
    }

    /**
     * Lazily created without locking; the context argument is not used by the constructor.
     */
    public static PermissionAdapter getInstance(Context ctx) {
        if(instance == null){
            instance = new PermissionAdapter(ctx);
        }
        return instance;
    }

    public void requestPermissions() {
        if (!TimeUtil.isWithinInterval(System.currentTimeMillis(), lastPermissionTime, 86400000L)) {
            // A null requester makes this a silent no-op even when the day has passed.
            if (permissionRequester != null) {
                permissionRequester.registerListener(this);
            }
        } else {
            Logger.log("BlcPermissionAdapter", "requestPermission interval < ONE_DAY");
        }
    }

    @Override
    public void onPermissionsLoaded(List<Permission> permissions) {
        Logger.log("BlcPermissionAdapter", "onPermissionResult");
        //获取到权限后就存值
        lastPermissionTime = System.currentTimeMillis();
        settings.putLong("com.iflytek.mobiLAST_GET_PERMISSION", lastPermissionTime);
    }

    @Override
    public void onErrorCode(int errorCode) {
        Logger.log("BlcPermissionAdapter", "onPermissionError errorCode = " + errorCode);
        //错误码为18时同样记录本次请求时间
        if (errorCode == 18) {
            lastPermissionTime = System.currentTimeMillis();
            settings.putLong("com.iflytek.mobiLAST_GET_PERMISSION", lastPermissionTime);
        }
    }
}
