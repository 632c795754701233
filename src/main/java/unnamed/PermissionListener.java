/*
 * Callback for permission loading: it delivers the loaded permission list or an error code.
 */
package unnamed;

import com.iflytek.permission.data.Permission;

import java.util.List;

/***
 * 权限数据加载结果回调
 */
public interface PermissionListener {
    void onPermissionsLoaded(List<Permission> data);
    
    void onErrorCode(int code);
}
