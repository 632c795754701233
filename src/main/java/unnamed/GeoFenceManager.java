/*
 * Runs network location requests and registers circular proximity alerts around stored wifi
 * positions through one location proxy, then turns both kinds of result into callbacks. The
 * constructor registers the broadcast receiver and creates the proxy, so both exist before any
 * public method runs. startLocation stores the callback and request id that onLocationChanged
 * later reports back. addGeoFence attaches a broadcast PendingIntent tagged with the wifi id to
 * each alert. When an alert fires, that broadcast comes back to the receiver, which reads the
 * status and distance and passes them to the distance listener. The singleton keeps the Context it
 * was first created with.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.iflytek.mobiflow.safe.commwifiNotifySdk.entities.CommonWifi;
import com.iflytek.mobiflow.safe.commwifiNotifySdk.entities.WifiLocation;

import java.util.List;

public class GeoFenceManager implements AMapLocationListener {
	private LocationManagerProxy locationProxy;
	private LocationCallback locationListener;
	private WifiDistanceListener fenceListener;
	private Context context = null;;
	private static volatile GeoFenceManager instance = null;
	/**
	 * Stays -1 until the first startLocation call, then is passed back unchanged with every
	 * location result.
	 */
	private int requestId = -1;

	private GeoFenceManager(Context context) {
		this.context = context;
		initReceiverAndProxy();
	}

	public static GeoFenceManager getInstance(Context context) {
		if (instance == null) {
			synchronized (GeoFenceManager.class) {
				if (instance == null)
					instance = new GeoFenceManager(context);
			}
		}
		return instance;
	}

	/**
	 * 发起一次网络定位,结果通过传入的listener回调
	 * 
	 * @param listener
	 */
	public void startLocation(LocationCallback listener, int requestId) {
		// Only one callback and request id are held, so a second call before the first result
		// arrives makes that result go to the newer callback with the newer id.
		this.requestId = requestId;
		locationListener = listener;
		LogUtil.writeLog("进行地理位置查询");
		// GPS is switched off on the proxy before each request.
		locationProxy.setGpsEnable(false);
		locationProxy.requestLocationData(
				"lbs"/* mode */, -1L/* long frequence */,
				1.0F, this);
	}

	public void setDistanceListener(WifiDistanceListener listener) {
		this.fenceListener = listener;
	}

	/**
	 * 初始化接收者和定位代理
	 */
	private void initReceiverAndProxy() {
		// The filter also matches connectivity broadcasts, but onReceive acts only on the fence
		// action, so those broadcasts are ignored.
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.location.apis.geofencedemo.broadcast");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 a receiver must say whether it is exported; RECEIVER_NOT_EXPORTED
			// keeps other apps from sending to it.
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		locationProxy = LocationManagerProxy.getInstance(context);
	}

	@Override
	public void onLocationChanged(Location location) {
		// don't care about this
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// An error code of 0 is treated as success; any other code is reported with a null
		// location.
		int errorCode = location.getAMapException().getErrorCode();
		if (errorCode == 0) {
			LogUtil.writeLog("geo:定位成功！ 经度：" + location.getLongitude()
					+ ", 纬度：" + location.getLatitude());
			if (locationListener != null) {
				// WifiLocation takes longitude first and latitude second, the same order the
				// collector uses when it averages samples.
				locationListener.onLocation(
						new WifiLocation(location.getLongitude(), location
								.getLatitude()), requestId, errorCode);
			}
		} else {
			LogUtil.writeLog("定位失败，ErrorException:"
					+ location.getAMapException().toString());
			if (locationListener != null) {
				locationListener.onLocation(null, requestId, errorCode);
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
	
	/**
	 * 添加地理围栏
	 * @param geoFenceWifi
	 * @param range
	 */
	public void addGeoFence(CommonWifi geoFenceWifi, int range)
	{
		LogUtil.writeLog("开始增加或者重置一个地理围栏, 围栏半径为:"+range+",wifiid为:"+geoFenceWifi.mWifiId);
		Intent intent = new Intent ("com.location.apis.geofencedemo.broadcast");
		intent.putExtra("wifi_id", geoFenceWifi.mWifiId);
		// Mutable, so the location proxy can fill in "status" and "distance"; a mutable
		// PendingIntent must name its package.
		intent.setPackage(context.getPackageName());
		// The wifi id is the request code, so each wifi gets its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes the extras when the same id is used again.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				geoFenceWifi.mWifiId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		// Removing any earlier alert for this intent first makes the method an add-or-reset, so
		// calling it twice for one wifi does not leave two alerts.
		locationProxy.removeGeoFenceAlert(pendingIntent);
		locationProxy.addGeoFenceAlert(geoFenceWifi.mWifiLocation.getLatitude(), geoFenceWifi.mWifiLocation.getLongitude(), range, -1, pendingIntent);
	}
	
	/**
	 * 重设所有地理围栏
	 * @param geoFenceWifiList
	 * @param range
	 */
	public void resetAllGeoFences(List<CommonWifi> geoFenceWifiList, int range)
	{
		LogUtil.writeLog("重设所有地理围栏, 围栏半径为:"+range);
		// A null list does nothing, and alerts for wifis missing from the list are left in place
		// because each entry is only re-added.
		if(geoFenceWifiList != null)
			for(CommonWifi geoFenceWifi : geoFenceWifiList)
				addGeoFence(geoFenceWifi, range);
	}
	
	/**
	 * 广播接收者，接收地理围栏事件
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Connectivity broadcasts fail this check and are dropped.
			if ("com.location.apis.geofencedemo.broadcast".equals(intent.getAction())) {
				LogUtil.writeLog("地理围栏被触发");
				if (fenceListener != null) {

					Bundle bundle = intent.getExtras();
					if (bundle == null)
						return;
					// A key missing from the Bundle reads as 0, so an intent without a status is
					// handled as a leave.
					int status = bundle.getInt("status");
					// 0 means leaving the geofence, otherwise entering
					float distance = bundle.getFloat("distance");
					// This is the id put into the intent by addGeoFence; it matches
					// CommonWifi.mWifiId, so the listener can look the wifi up with
					// CommonWifiStore.findByWifiId.
					int wifiId = bundle.getInt("wifi_id");
					LogUtil.writeLog("距离围栏中心的距离为:" + distance);
					if (status == 0) {
						LogUtil.writeLog("出地理围栏");
						fenceListener.onLeave(wifiId, distance);
					} else {
						LogUtil.writeLog("进入地理围栏");
						fenceListener.onEnter(wifiId, distance);
					}
				}
			}
		}
	};
}
