package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开任务、通知、广告里的动作：
 * activity://类名?参数 打开应用内页面，broadcast://action?参数 发应用内广播，其他（http 等）交给系统打开
 */
public class ActivityRouter {

	public static void open(Context context, Uri uri) {
		if (uri == null) {
			return;
		}
		Logger.debug("ActivityRouter", "open " + uri);
		String scheme = uri.getScheme();
		Intent intent;
		if ("broadcast".equals(scheme)) {
			intent = new Intent(uri.getHost());
			intent.setPackage(context.getPackageName());
			putExtras(intent, uri);
			context.sendBroadcast(intent);
			return;
		} else if ("activity".equals(scheme)) {
			intent = new Intent();
			intent.setClassName(context, uri.getHost());
			putExtras(intent, uri);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, uri);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.error("ActivityRouter", "" + e.toString());
		}
	}

	private static void putExtras(Intent intent, Uri uri) {
		for (String name : uri.getQueryParameterNames()) {
			intent.putExtra(name, uri.getQueryParameter(name));
		}
	}
}
