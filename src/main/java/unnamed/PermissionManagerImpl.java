package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.permission.data.Permission;
import com.iflytek.permission.data.PermissionApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理：查找手机上管理应用权限的安全软件，每个软件管着下列各类权限
 */
public class PermissionManagerImpl implements PermissionManager {
    private static final String[][] SECURITY_APPS = {
            {"com.miui.securitycenter", "MIUI安全中心"},
            {"com.huawei.systemmanager", "华为手机管家"},
            {"com.qihoo360.mobilesafe", "360手机卫士"},
            {"com.tencent.qqpimsecure", "腾讯手机管家"},
            {"com.lbe.security", "LBE安全大师"}
    };
    private static final String[] TYPES = {"sms", "contact", "callnote", "call", "record",
            "bootcomplete", "write_call_log", "floatwindow"};

    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<Permission> permissions = new ArrayList<Permission>();
    private boolean pending = true;
    private List<PermissionCallback> callbacks = new ArrayList<PermissionCallback>();

    public PermissionManagerImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        scanLater();
    }

    private void scanLater() {
        pending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                scan();
                pending = false;
                Logger.debug("PermissionManagerImpl", "permissions ready: " + permissions.size());
                for (PermissionCallback callback : new ArrayList<PermissionCallback>(callbacks)) {
                    callback.onInit();
                }
            }
        });
    }

    private void scan() {
        List<Permission> result = new ArrayList<Permission>();
        PackageManager pm = context.getPackageManager();
        for (String[] app : SECURITY_APPS) {
            try {
                pm.getPackageInfo(app[0], 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            PermissionApp permissionApp = new PermissionApp(app[1], app[0]);
            for (String type : TYPES) {
                result.add(new Permission(type, permissionApp));
            }
        }
        permissions = result;
    }

    @Override
    public List<Permission> getAllPermissions() {
        return new ArrayList<Permission>(permissions);
    }

    /**
     * type为null时每个安全软件返回一项
     */
    @Override
    public List<Permission> getPermissionsByType(Context context, String type) {
        List<Permission> result = new ArrayList<Permission>();
        List<String> packages = new ArrayList<String>();
        for (Permission permission : permissions) {
            if (type == null) {
                String pkg = permission.getPermissionApp().getPackageName();
                if (!packages.contains(pkg)) {
                    packages.add(pkg);
                    result.add(permission);
                }
            } else if (type.equals(permission.getType())) {
                result.add(permission);
            }
        }
        return result;
    }

    @Override
    public List<Permission> getPermissionsOf(String className) {
        List<Permission> result = new ArrayList<Permission>();
        for (Permission permission : permissions) {
            if (permission.getPermissionApp().getPackageName().equals(className)) {
                result.add(permission);
            }
        }
        return result;
    }

    /**
     * command 1:安装 2:卸载，path为包名（或package:包名），安全软件变化时重新查找
     */
    @Override
    public void updatePermission(int command, String path) {
        String pkg = path != null && path.startsWith("package:") ? path.substring(8) : path;
        for (String[] app : SECURITY_APPS) {
            if (app[0].equals(pkg)) {
                scanLater();
                break;
            }
        }
    }

    @Override
    public void registerCallback(PermissionCallback callback) {
        if (callback == null) {
            return;
        }
        callbacks.add(callback);
        if (!pending) {
            callback.onInit();
        }
    }

    @Override
    public void registerListener(final PermissionListener listener) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPermissionsLoaded(getAllPermissions());
            }
        });
    }

    @Override
    public boolean isPermissionPending() {
        return pending;
    }
}
