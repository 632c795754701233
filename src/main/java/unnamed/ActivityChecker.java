package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 前台应用/界面判断及已安装应用列表
 */
public class ActivityChecker
{
    /**
     * 指定包名的进程是否在前台
     */
    public static boolean isAppForeground(String packageName, Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null)
        {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes)
        {
            if (process.processName.equals(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 指定界面是否位于本应用任务栈顶
     */
    @SuppressWarnings("deprecation")
    public static boolean isActivityForeground(Class<?> activityClass, Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && activityClass.getName().equals(tasks.get(0).topActivity.getClassName());
    }

    public static ArrayList<String> getInstalledPackageNames(Context context)
    {
        ArrayList<String> names = new ArrayList<String>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0))
        {
            names.add(info.packageName);
        }
        return names;
    }
}
