/*
 * Builds, shows and removes the ongoing notification for hotspot traffic sharing. showNotification
 * fills a custom RemoteViews layout with the traffic shared so far and the connected-device count.
 * It attaches two broadcast PendingIntents limited to this app's package, then passes the
 * notification to NotificationHelper2 under notificationRequestCode, so repeated calls replace one
 * notification. removeNotification cancels that same id. A stored setting picks the white or the
 * dark layout.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.R;

/**
 * notificationRequestCode is the hashCode of a fixed string, so it is the same on every run. The
 * two PendingIntents use that code plus 1 and plus 2.
 */
public class WifiApResidentNotifier {
	/**
	 * 通知栏的请求请求码标识
	 */
	public static final int notificationRequestCode = "WIFI_AP_NOTIFICATION_REQUEST_CODE".hashCode();
	/**
	 * 是否第一次显示通知
	 */
	public static boolean firstShow = true;

	/**
	 * 弹出流量分享常驻通知栏
	 * 
	 * @param connectNum 当前连接的device数量
	 */
	public static void showNotification(Context context, int connectNum) {
		Logger.info("WifiAPResidentNotiBuilder","弹出/更新流量分享常驻通知栏");
		// A null context is logged, and nothing is shown.
		if (context == null) {
			Logger.error("WifiAPResidentNotiBuilder","参数不正确");
			return;
		}

		// Tapping anywhere on the layout sends this broadcast, and setPackage limits it to this
		// app.
		Intent notifyIntent = new Intent("com.iflytek.mobiflow.notification.callback.temp");
		notifyIntent.putExtra("EXTRA_KEY_NEXT_ACTION", DKeyValue.KEY_FT08001_FT09005_D_TYPE.hotspot.toString());

		notifyIntent.setPackage(context.getPackageName());
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, and
		// FLAG_IMMUTABLE stops the receiver from changing it.
		PendingIntent notificationIntent = PendingIntent.getBroadcast(context, notificationRequestCode + 1, 
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// 停止分享事件
		Intent stopShareIntent = new Intent("com.iflytek.mobiflow.notification.callback.temp");
		stopShareIntent.putExtra("EXTRA_KEY_NEXT_ACTION", DKeyValue.KEY_FT08001_FT09005_D_TYPE.hotspot.toString());
		stopShareIntent.putExtra("EXTRA_WIFI_AP_STOP_SHARE", true);
		stopShareIntent.setPackage(context.getPackageName());
		// This code differs from the one above (+2 versus +1) because both intents share an action
		// and a package and differ only in extras. PendingIntent matching ignores extras, so the
		// same code would merge them into one PendingIntent.
		PendingIntent stopShareIt = PendingIntent.getBroadcast(context, notificationRequestCode + 2, stopShareIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		DKeyValue.KEY_FT08001_FT09005_D_TYPE showEntrance = null;
		// Only the first call in the process passes an entrance value; later refreshes pass null.
		// firstShow is public and static, so other code can set it back.
		if (firstShow) {
			showEntrance = DKeyValue.KEY_FT08001_FT09005_D_TYPE.hotspot;
			firstShow = false;
		}

		// 状态栏有几个连接数，剩余多少流量等信息 
		RemoteViews contentView;
		// formatFlow returns the number at index 1 and its unit at index 0, as the two text views
		// below use them.
		String[] flowinfo = FlowFormatter.formatFlow((double) WifiTrafficStats.getSingleSharedFlow());
		if(true == isWhiteBackground()) 
		{
			// 白色
			contentView =  new RemoteViews(context.getPackageName(), R.layout.wifi_ap_share_white_notification_layout);
			// On API 21 and above, the white layout's root also gets an explicit white background.
			if (Build.VERSION.SDK_INT >= 21)
			{
				contentView.setInt(R.id.wifi_ap_notification_layout, "setBackgroundColor",Color.WHITE);		
			}
		}
		else
		{
			contentView =  new RemoteViews(context.getPackageName(), R.layout.wifi_ap_share_black_notification_layout);
		}
		contentView.setTextViewText(R.id.wifi_ap_notification_share_num_tv, flowinfo[1]);
		contentView.setTextViewText(R.id.wifi_ap_notification_share_num_unit_tv, flowinfo[0]);
		// The device count is shown as plain text; for example, 3 becomes "3".
		contentView.setTextViewText(R.id.wifi_ap_notification_connect_num_tv, connectNum + "");

		// 设置停止服务事件处理
		contentView.setOnClickPendingIntent(R.id.wifi_ap_notification_stop_share_btn, stopShareIt);

		// 设置进入已连接终端界面事件
		contentView.setOnClickPendingIntent(R.id.wifi_ap_notification_layout,notificationIntent);

		// 手动设置通知栏布局
		Notification notify = NotificationFactory.getInstance().createNotification(context, 
				R.drawable.ic_notify_flow_share_logo, 
				R.drawable.ic_notify_flow_share_logo, 
				notifyIntent, null, "", "", contentView, true);

		// The id is the same on every call, so a refresh replaces the notification already shown
		// instead of adding another.
		NotificationHelper2.showNotification(context, notificationRequestCode, notify, showEntrance);
	}

	/**
	 * 删除流量分享常驻通知栏 
	 */
	public static  void removeNotification(Context context) {
		Logger.info("WifiAPResidentNotiBuilder","删除流量分享常驻通知栏");
		NotificationHelper2.cancelNotification(context,notificationRequestCode);
	}
	/**
	 * 通知栏背景是否设置为白色
	 */
	private static boolean isWhiteBackground(){
	    // When nothing is stored the default is false, which gives the dark layout.
	    return SettingsManager.getInstance().getBoolean("com.iflytek.mobi.IS_NOTIFICATION_BACKGROUND_WHITE",false);
	}
}
