/*
 * Compares a server result's error code with the log-off code and, on a match, opens
 * LogoffDialogActivity from the given activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.iflytek.mobiflow.dialog.LogoffDialogActivity;

/***
 * 注销服务事件处理辅助类
 */
public class LogoffDialogLauncher {

    /***
     * 注销服务号
     */
    private static int logoffEventCode = 100011;

    /***
     * 判断服务器事件的错误码是否是注销事件码
     * 同时对注销事件进行处理
     * @param activity 当前的activity
     * @param event 包含错误码的事件
     * @return boolean 如果时注销事件，则返回true，否则返回false
     */
    public static boolean handleEvent(Activity activity, BaseResult<?> event) {
        boolean isLogoff = false;
        // A null event throws NullPointerException here.
        int errorCode = event.errorCode;
        if (errorCode == logoffEventCode) {
            isLogoff = true;
            // Returns true once the dialog activity has been started; any other code returns false
            // and starts nothing.
            startLogoffDialog(activity);
        }
        return isLogoff;
    }

    private static void startLogoffDialog(Activity activity) {
        Intent intent = new Intent(activity, LogoffDialogActivity.class);
        activity.startActivity(intent);
    }
}
