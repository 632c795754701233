/*
 * Permission checks backed by the PermissionManager in PermissionManagerHolder, plus a
 * float-window gate that may show a permission dialog or toast before telling the caller whether
 * to continue.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.iflytek.mobiflow.R;
import com.iflytek.permission.data.Permission;
import com.iflytek.permission.system.MIUIHelper;

import java.util.List;

public class PermissionHelper {
    public static boolean checkPermission(Context context, String type) {
        // Only delegates, so it always agrees with hasPermissions.
        return hasPermissions(context, type);
    }

    /**
     * 判断是否有权限
     * 
     * @param context
     *            当前的Activity
     * @param type
     *            需要判断的权限类型
     * @return true表示有该权限, false表示没有.
     */
    public static boolean hasPermissions(Context context, String type) {
        boolean hasPermission = false;
        // PermissionManagerHolder.init must have run first, because getInstance returns null until
        // then.
        List<Permission> permissions = 
                PermissionManagerHolder.getInstance().getPermissionsByType(context, type);
        // 不为空且长度不为0
        if (permissions != null && permissions.size() != 0)
        {
            // Any non-empty list counts as granted; what each Permission entry means is left to
            // the manager.
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * 前置判断是否有悬浮窗权限
     * 
     * @param context
     *            当前的Activity
     * @param content
     *            权限提示内容
     * @return true表示放行, false表示没有权限.
     */
    public static boolean preHandleFloatWindow(Context context, String content) {
        Logger.debug("PermissionHelper", "preHandleFloatWindowPermission is begin");
        boolean isMiUIV5AndAbove = MIUIHelper.getInstance().isMIUIV5AndAbove();
        boolean isFloatWindowOpAllowed = MIUIHelper.getInstance().isFloatWindowOpAllowed(context);
        if (isMiUIV5AndAbove && isFloatWindowOpAllowed) {
            // MIUI分支, 已允许悬浮窗, 直接放行
            Logger.debug("PermissionHelper", "preHandleFloatWindowPermission：isMiUIV5AndAbove isFloatWindowOpAllowed");
            return true;
        } else {
            // Reached unless isMiUIV5AndAbove and isFloatWindowOpAllowed are both true, so the
            // dialog is attempted on every other system as well.
            boolean isShown = PermissionDialogHelper.getInstance().showPermissionDialogWithContent(context, "floatwindow", content);
            
            // Only this case blocks; other systems fall through and return true after the dialog
            // attempt. The toast appears only when no dialog was shown, so the user gets exactly
            // one hint.
            if (isMiUIV5AndAbove && !isFloatWindowOpAllowed) {
                if (!isShown) {
                    Toast.makeText(context, context.getString(R.string.permission_miui_setting_tip), Toast.LENGTH_SHORT).show();
                }
                Logger.debug("PermissionHelper", "preHandleFloatWindowPermission: return false");
                return false;
            }
        }
        Logger.debug("PermissionHelper", "preHandleFloatWindowPermission: return true");
        return true;
    }

}
