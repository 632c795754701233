/*
 * Shows the download notification for an AppInfo, using a custom layout that holds the app title
 * and a status text, and can cancel it. All calls share one notification id, so the started,
 * finished and failed states replace one another in a single entry. Only the failed (5) and
 * finished (3) states attach a click intent, built for the app's download action.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.R;

/**
 *	下载应用时显示的通知栏消息
 */
public class DownloadNotifier {
		
    /**
     * Derived from the hash of a constant string, so the id is the same on every call and in every
     * process.
     */
    public static final int NOTIFICATION_ID = "DOWNLOAD_APP_NOTIFICATION_REQUEST_CODE".hashCode();
	
	/**
	 *	展示通知的方法
	 * @param context
	 * @param status 5:下载失败 3:下载完成 2:正在下载
	 * @param info
	 * @param callback
	 */
	public static void showNotification(Context context, int status, AppInfo info, String downLoadDetail, boolean isActive, String callback, String className, int classId) {
		// A null context or info is logged and nothing is shown.
		if (context == null || info == null) {
			Logger.e("DownloadAppNotificationBuilder", "参数不正确");
			return;
		}
		
		Intent clickIntent = null;
		DKeyValue.KEY_FT08001_FT09005_D_TYPE dType = null;
		if (status == 5) {
			// The failure intent carries the status and callback type, and carries the class name
			// and id only when className is non-null.
			clickIntent = new Intent("com.iflytek.mobiflow.download.action");
            clickIntent.putExtra("status", status); 
            clickIntent.putExtra("callback", callback);
            if (className != null) {
            	Bundle bundle = new Bundle();
            	bundle.putString("class_name", className);
            	bundle.putInt("class_id", classId);
            	clickIntent.putExtras(bundle);
            }
            dType = DKeyValue.KEY_FT08001_FT09005_D_TYPE.download_error;
		} else if (status == 3) {
			// The finished intent carries the download URL and the app title instead of the
			// callback type.
			clickIntent = new Intent("com.iflytek.mobiflow.download.action");
			clickIntent.putExtra("status", status);
			clickIntent.putExtra("url", info.getDownloadUrl());
			clickIntent.putExtra("title", info.getTitle());
			dType = DKeyValue.KEY_FT08001_FT09005_D_TYPE.download_done;
		} 
		// Any other status, such as 2 while downloading, leaves clickIntent and dType null.
		RemoteViews mContentView = new RemoteViews(context.getPackageName(), R.layout.version_update_download_notification_layout);
        mContentView.setTextViewText(R.id.version_update_download_notification_title, info.getTitle());
        mContentView.setTextViewText(R.id.version_update_download_notification_content, downLoadDetail);
		Notification noti = NotificationFactory.getInstance().createNotification(context, R.drawable.ic_notify_flow_logo, R.drawable.ic_notify_flow_logo, clickIntent, null, info.getTitle(), downLoadDetail, mContentView, isActive);
		//每次都使用相同的通知id，以实现更新通知的效果
		NotificationHelper2.showNotification(context, NOTIFICATION_ID, noti, dType);
	}
	
	/**
	 * 取消通知栏消息
	 * @param context
	 * @param callback
	 */
	public static void cancelNotification(Context context, String callback) {
		// Cancels by the shared id, so whichever download state is showing is removed.
		NotificationHelper2.cancelNotification(context, NOTIFICATION_ID);
	}
}
