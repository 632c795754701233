/*
 * Contract for loading, querying and updating permission data, with callback and listener
 * registration; PermissionManagerHolder exposes one PermissionManagerImpl behind it.
 */
package unnamed;

import android.content.Context;

import com.iflytek.permission.data.Permission;

import java.util.List;

public interface PermissionManager
{
    List<Permission> getAllPermissions();

    List<Permission> getPermissionsByType(Context context, String type);

    List<Permission> getPermissionsOf(String className);

    void updatePermission(int command, String path);

    void registerCallback(PermissionCallback callback);
    
    void registerListener(PermissionListener listener);
    
    boolean isPermissionPending();
}
