/*
 * Singleton client that feeds network and traffic events into WifiGeofenceManager and turns its
 * enter and leave callbacks into user prompts with sound, vibration and statistics. startGeofence
 * builds the config from stored settings and starts the manager with this object as its listener.
 * onNetworkChanged forwards one call per network transition, and onFlowChanged asks for a location
 * only when a traffic increase reaches the limit. It also pulls remote configuration into the same
 * setting keys and uploads the saved wifis once a day has passed.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;

import com.iflytek.guardstationlib.uba.DKeyValue;
import com.iflytek.mobiflow.safe.commwifiNotifySdk.entities.CommonWifi;
import com.iflytek.mobiflow.safe.commwifiNotifySdk.entities.WifiLocation;
import com.iflytek.mobiflow.safe.entities.WifiConfigurationResultData;
import com.iflytek.mobiflow.safe.ui.CommonWifiPromptManager;

import java.io.IOException;
import java.util.List;

public class WifiNotifyClient implements WifiNotifyListener {

	private final String logTag = "WifiNotifyClient---CommonWifiNotify";

	private Context context;

	private static volatile WifiNotifyClient instance;

	private WifiGeofenceManager geofenceManager;

	/**
	 * promptShown is set when the open prompt shows and cleared on leave; leaveShown is set when
	 * the interrupt prompt shows and cleared on the next enter that promptShown does not block.
	 */
	private boolean promptShown = false;
	private boolean leaveShown = false;

	/**
	 * Last network kind forwarded to the manager, so repeated wifi or mobile broadcasts pass
	 * through only once per change.
	 */
	private boolean wifiConnected = false;
	private boolean dataConnected = false;

	private WifiSwitcher wifiSwitcher;

	private WifiNotifyClient(Context context) {
		Logger.debug(logTag, "初始化WifiNotifyClient");
		this.context = context;
		geofenceManager = WifiGeofenceManager.getInstance(context);
	}

	/**
	 * Only the context of the first call is kept.
	 */
	public static WifiNotifyClient getInstance(Context context) {
		if (instance == null) {
			synchronized (WifiNotifyClient.class) {
				if (instance == null) {
					instance = new WifiNotifyClient(context);
				}
			}
		}
		return instance;
	}

	public void startGeofence() {
		// The fallbacks used here (1, 5 and 100) differ from the WifiAdjustConfig defaults; the
		// keys match those that the manager and saveConfiguration write.
		int conlimit = SettingsManager.getInstance().getInt("commonwifi.wifi_connect_count", 1);
		int adjustNum = SettingsManager.getInstance().getInt("commonwifi.wifi_adjustment", 5);
		int radius = SettingsManager.getInstance().getInt("commonwifi.wifi_radius", 100);
		WifiAdjustConfig configuration = new WifiAdjustConfig(conlimit, adjustNum, radius);
		geofenceManager.start(this, PreferenceSetting.getInstance(), configuration, Logger.isLoggingEnabled(), StoragePaths.LOG_DIR + "test.log");
	}

	public void onFlowChanged(long flowSum) {
		Logger.info(logTag, "流量发生变化： 变化了 " + flowSum);
		Logger.writeToFile("流量发生变化： 变化了 " + flowSum + "\n");
		this.geofenceManager.addUsedMobileData(flowSum);
		// The increase goes to the manager before the limit check, so amounts below the limit are
		// still offered for accounting.
		if (isFlowOverLimit(flowSum)) {
			this.geofenceManager.requestLocation();
		} else {
			Logger.error(logTag, "没有必要进行地理围栏查询");
			Logger.writeToFile("没有必要进行地理围栏查询\n");
		}
	}

	public void onNetworkChanged() {
		Logger.debug(logTag, "WifiClient---handleNetworkChanged");
		if (isPromptEnabled()) {

			// A disconnect is always forwarded and clears both flags, so the next wifi or mobile
			// connection is reported again.
			if (!NetworkUtil.getInstance(context).isConnected()) {
				Logger.error(logTag, "网络未连接");
				Logger.writeToFile("网络未连接\n");
				wifiConnected = false;
				dataConnected = false;
				this.geofenceManager.onNetworkChanged(0);
			} else if (NetworkUtil.isWifiConnected(context)) {
				if (!wifiConnected) {
					Logger.info(logTag, "连上wifi");
					Logger.writeToFile("连上wifi\n");
					wifiConnected = true;
					dataConnected = false;
					this.geofenceManager.onNetworkChanged(1);
				}
			} else {
				// Any connection that is not wifi is treated as mobile data (type 2).
				if (!dataConnected) {
					Logger.info(logTag, "client : 连上数据流量");
					Logger.writeToFile("client: 连上数据流量\n");
					dataConnected = true;
					wifiConnected = false;
					this.geofenceManager.onNetworkChanged(2);
				}
			}
		}
	}

	public List<CommonWifi> getCommonWifis() {
		return geofenceManager.getNearbyWifis();
	}

	private boolean isFlowOverLimit(long flowSum) {
		boolean ret = false;
		if (isPromptEnabled()) {
			// The limit is stored in KB and compared in bytes; e.g. the fallback 10 gives 10240,
			// so an increase of 10239 bytes is skipped and one of 10240 triggers a request. With
			// prompts disabled the result is always false.
			int LimitFlowValue = SettingsManager.getInstance().getInt("com.iflytek.mobi.WIFI_LIMIT_FLOW", 10) * 1024;
			if (flowSum < LimitFlowValue) {
				Logger.writeToFile("小于" + LimitFlowValue / 1024 + "K,不进行地理为了判断\n");
				Logger.error(logTag, "小于" + LimitFlowValue / 1024 + "K,不进行地理为了判断");
			} else {
				ret = true;
			}
		}
		return ret;
	}

	private boolean isPromptEnabled() {
		boolean ret = true;
		// Prompts are treated as enabled when the setting has never been stored.
		if (!SettingsManager.getInstance().getBoolean("com.iflytek.mobi.IS_WIFI_PROMPT", true)) {
			Logger.error(logTag, "wifi提示总开关没有开启");
			Logger.writeToFile("wifi提醒开关没有开启\n");
			ret = false;
		} else {
			Logger.info(logTag, "wifi提示总开关已经开启");
			Logger.writeToFile("wifi提示总开关已经开启\n");
		}
		return ret;
	}

	@Override
	public void onEnterWifi(CommonWifi wifi, float distance) {
		Logger.info(logTag, "进入常用wifi!");
		Logger.writeToFile("进入常用wifi\n");
		// Already prompted during this stay, so further enters are ignored until onLeaveWifi
		// clears the flag.
		if (promptShown) {
			return;
		}
		leaveShown = false;
		// Only on mobile data is any old prompt removed and a new open prompt tried.
		if (NetworkUtil.isMobileConnected(context)) {
			Logger.writeToFile("现在连接类型为数据流量\n");
			Logger.debug(logTag, "现在连接类型为数据流量");
			CommonWifiPromptManager.removePrompt();
			Logger.debug(logTag, "client : 执行提醒");
			tryOpenPrompt(wifi);
		}
	}

	@Override
	public void onLeaveWifi(CommonWifi wifi, float distance) {
		Logger.info(logTag, "client : 离开常用wifi!");
		Logger.writeToFile("离开常用wifi\n");
		promptShown = false;
		// The open prompt is removed on every leave; the interrupt prompt follows only if wifi is
		// enabled.
		CommonWifiPromptManager.removePrompt();
		tryClosePrompt(wifi);
	}

	@Override
	public void onLocationResult(WifiLocation location, int errcode) {

	}

	private void tryOpenPrompt(CommonWifi wifi) {
		Logger.debug(logTag, "--->client: doOpenWifiPrompt");
		// No open prompt is shown when wifi is already enabled; the flag is set before showing, so
		// a second call does nothing.
		if (getWifiSwitcher().isWifiEnabled() || promptShown) {
			return;
		}
		Logger.writeToFile("执行了wifi开启提醒\n");
		Logger.info(logTag, "执行了wifi开启提醒");
		promptShown = true;
		// The screen state only selects the source value sent with the statistics.
		if (isScreenOn()) {
			showOpenPrompt(DKeyValue.KEY_FT12002_FT12007_D_FROM.unlock_screen.toString(), wifi);
		} else {
			showOpenPrompt(DKeyValue.KEY_FT12002_FT12007_D_FROM.lock_screen.toString(), wifi);
		}
	}

	private void tryClosePrompt(CommonWifi wifi) {
		Logger.debug(logTag, "--->client: doCloseWifiPrompt");
		// Interrupt prompt only while wifi is enabled, and only once until the next accepted
		// enter.
		if (!getWifiSwitcher().isWifiEnabled() || leaveShown) {
			return;
		}
		Logger.writeToFile("执行了wifi中断提醒\n");
		Logger.info(logTag, "执行了wifi中断提醒");
		leaveShown = true;
		if (isScreenOn()) {
			showClosePrompt(DKeyValue.KEY_FT12002_FT12007_D_FROM.unlock_screen.toString(), wifi);
		} else {
			showClosePrompt(DKeyValue.KEY_FT12002_FT12007_D_FROM.lock_screen.toString(), wifi);
		}
	}

	private WifiSwitcher getWifiSwitcher() {
		if (wifiSwitcher == null) {
			wifiSwitcher = new WifiSwitcher(context);
		}
		return wifiSwitcher;
	}

	private boolean isScreenOn() {
		// A missing PowerManager counts as screen off, which selects the lock-screen source.
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (pm == null) {
			return false;
		}
		return pm.isScreenOn();
	}

	private void showOpenPrompt(String from, CommonWifi geofenceWifi) {
		Logger.debug(logTag, "--->client:showOpenWifiPrompt显示提醒");
		CommonWifiPromptManager.showOpenWifiPrompt(geofenceWifi);
		StatisticsReporter.report(context, "FT12002", "d_from", from);
		playAlertSound();
		vibrate();
	}

	private void showClosePrompt(String from, CommonWifi geofenceWifi) {
		Logger.debug(logTag, "--->client:showCloseWifiPrompt显示提醒");
		CommonWifiPromptManager.showInterruptPrompt(geofenceWifi);
		StatisticsReporter.report(context, "FT12008", "d_from", from);
		playAlertSound();
		vibrate();
	}

	public void vibrate() {
		Vibrator vbt = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vbt.vibrate(800L);
	}

	/**
	 * Plays the default notification sound only when the notification stream volume is not zero. A
	 * started player releases itself on completion, and one that never started is released after
	 * the catch blocks. FT12001 is reported in every case, so the returned player may already be
	 * released.
	 */
	private MediaPlayer playAlertSound() {
		Logger.info(logTag, "执行了通知声音提醒");
		MediaPlayer mediaPlayer = null;
		boolean started = false;
		try {
			Uri alert;
			alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(context, alert);
			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mediaPlayer.prepare();
				mediaPlayer.start();
				started = true;
			}
		} catch (IllegalArgumentException e) {
			Logger.error(logTag, "" + e.toString());
		} catch (SecurityException e) {
			Logger.error(logTag, "" + e.toString());
		} catch (IllegalStateException e) {
			Logger.error(logTag, "" + e.toString());
		} catch (IOException e) {
			Logger.error(logTag, "" + e.toString());
		} catch (NullPointerException e) {
			Logger.error(logTag, "" + e.toString());
		}

		if (mediaPlayer != null && !started) {
			mediaPlayer.release();
		}

		StatisticsReporter.reportEvent(context, "FT12001");
		return mediaPlayer;
	}

	public void requestConfiguration() {
		Logger.error(logTag, "开始请求配置");
		long lastTime = SettingsManager.getInstance().getLong("com.iflytek.mobi.WIFI_REQUEST_CONFIGURATION", -1L);
		// Downloads only when connected and TimeUtil finds the last stored request time outside
		// 86400000 ms of now; -1 is the fallback when no time is stored.
		if (!TimeUtil.isWithinInterval(System.currentTimeMillis(), lastTime, 86400 * 1000) && NetworkUtil.getInstance(context).isConnected()) {
			WifiCloudManager.getInstance(context).downloadCommonWifiConfig();
		}
	}

	public void uploadCommonWifiInfo() {
		long currentTime = System.currentTimeMillis();
		long lastTime = SettingsManager.getInstance().getLong("com.iflytek.mobi.WIFI_REQUEST_UPLOAD", -1L);
		// The upload time is stored as soon as the upload starts; handleResult only logs the
		// outcome of type 1046.
		if (!TimeUtil.isWithinInterval(currentTime, lastTime, 86400 * 1000) && NetworkUtil.getInstance(context).isConnected()) {
			WifiCloudManager.getInstance(context).uploadCommonWifi(geofenceManager.getSavedWifis());
			SettingsManager.getInstance().putLong("com.iflytek.mobi.WIFI_REQUEST_UPLOAD", currentTime);
		}
	}

	public void handleResult(WifiConfigurationResult resultEvent) {
		if (resultEvent == null) {
			return;
		}

		// For type 1045, data is saved only on errorCode 0 with non-null data; for type 1046 the
		// result is only logged, and other types are ignored.
		switch (resultEvent.type) {
		case 1045:
			switch (resultEvent.errorCode) {
			case -1:
				Logger.error(logTag, "获取wifi配置信息失败：" + resultEvent.message);
				break;

			case 0:
				WifiConfigurationResultData wifiConf = resultEvent.data;
				if (wifiConf != null) {
					saveConfiguration(wifiConf);
				}
				break;
			}
			break;
		case 1046:
			switch (resultEvent.errorCode) {
			case -1:
				Logger.error(logTag, "常用wifi信息上传失败：" + resultEvent.message);
				break;
			case 0:
				Logger.info(logTag, "常用wifi信息上传成功");
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}
	}

	public void saveConfiguration(WifiConfigurationResultData wifiConf) {
		// 把wifi配置信息保存到共享里面
		Logger.info(logTag, "获取wifi配置信息：" + "conlimit = " + wifiConf.getConLimit() + ", adjustnum = " + wifiConf.getAdjustNum() + ", locaradius = " + wifiConf.getLocaRadius() + ", limitFlow = " + wifiConf.getLimitFlow());
		Logger.writeToFile("获取wifi配置信息：" + "conlimit = " + wifiConf.getConLimit() + ", adjustnum = " + wifiConf.getAdjustNum() + ", locaradius = " + wifiConf.getLocaRadius() + ", limitFlow = " + wifiConf.getLimitFlow() + "\n");
		// The values are parsed and written one at a time, so a blank or non-numeric value stops
		// the writes at that point while the earlier values stay saved.
		try {
			SettingsManager.getInstance().putInt("commonwifi.wifi_connect_count", Integer.parseInt(wifiConf.getConLimit()));
			SettingsManager.getInstance().putInt("commonwifi.wifi_adjustment", Integer.parseInt(wifiConf.getAdjustNum()));
			SettingsManager.getInstance().putInt("commonwifi.wifi_radius", Integer.parseInt(wifiConf.getLocaRadius()));
			SettingsManager.getInstance().putInt("com.iflytek.mobi.WIFI_LIMIT_FLOW", Integer.parseInt(wifiConf.getLimitFlow()));
		} catch (NumberFormatException e) {
			Logger.error(logTag, "配置信息有空值");
		}
	}
}
