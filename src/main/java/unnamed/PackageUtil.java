package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用包信息工具类
 */
public class PackageUtil {

	/**
	 * 已安装且申请了网络权限的应用: 包名 -> uid
	 */
	public static ConcurrentHashMap<String, Integer> getAppUidMap(Context context) {
		ConcurrentHashMap<String, Integer> uidMap = new ConcurrentHashMap<String, Integer>();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
		for (PackageInfo info : packages) {
			if (info.applicationInfo != null && hasNetworkPermission(info.requestedPermissions)) {
				uidMap.put(info.packageName, info.applicationInfo.uid);
			}
		}
		return uidMap;
	}

	public static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.info("PackageUtil", "getPackageInfo: not found " + packageName);
		}
		return null;
	}

	public static boolean hasNetworkPermission(String[] requestedPermissions) {
		if (requestedPermissions != null) {
			for (String permission : requestedPermissions) {
				if ("android.permission.INTERNET".equals(permission)) {
					return true;
				}
			}
		}
		return false;
	}
}
