/*
 * Callback for app scanning: each method receives a result code and the loaded app or permission
 * list.
 */
package unnamed;

import com.iflytek.permission.data.PermissionApp;

import java.util.List;

/**
 * App扫描监听
 */
interface PermissionAppListener {
    void onAppsLoaded(int ret,  List<PermissionApp> data);
    void onPermissionsChanged(int ret, List<PermissionItem> data);
}
