package unnamed;

import android.content.Context;

import com.iflytek.mobiflow.safe.commwifiNotifySdk.entities.CommonWifi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton holding CommonWifi entries keyed by BSSID. The whole map is persisted as
 * one object under filePath through SettingManager.
 */
public class CommonWifiStore {
	public int connectThreshold = 2;
	private static volatile CommonWifiStore instance = null;
	private Context context;
	private int count = 0; // calculate for once
	public ConcurrentHashMap<String, CommonWifi> wifiMap;
	public String filePath = "/common_wifi_map";

	// use lock
	private Object storeLock = new Object();
	private Object geoLock = new Object();

	/**
	 * Only the context from the first getInstance call is kept. The file lives under that app's
	 * private files directory.
	 */
	private CommonWifiStore(Context context) {
		filePath = context.getFilesDir().getAbsolutePath() + "/common_wifi_map";
		this.context = context;
	}

	/**
	 * Double-checked locking; the volatile instance field makes the constructed object visible to
	 * other threads.
	 */
	public static CommonWifiStore getInstance(Context context) {
		if (instance == null) {
			synchronized (CommonWifiStore.class) {
				if (instance == null)
					instance = new CommonWifiStore(context);
			}
		}
		return instance;
	}

	///////////////////////// public methods///////////////////////////////////

	/**
	 * 外部调用
	 * 
	 * 1,add or update wifi 2,add wifi to geofence if its connect count equals
	 * the threshold
	 * 
	 * @param wifi
	 */
	public void addCommonWifi(CommonWifi wifi) {
		if (wifi != null) {
			LogUtil.writeLog("addCommonWifi，wifi名称：" + wifi.mWifiName + ", 连接次数："
					+ wifi.mConnectCount);
			// add to store first, new wifi or wifi above the threshold
			putWifi(wifi.mWifiBssid, wifi);
			// if is equal to the threshold ,then add to geofence for once
			if (wifi.mConnectCount == SettingManager.getInt(
					"commonwifi.wifi_connect_count", 1)) {
				addToGeoFence(wifi);
			}
		}
	}

	/**
	 * counts the wifi and sets a geofence for it
	 * 
	 * @param geoFenceWifi
	 */
	public void addToGeoFence(CommonWifi geoFenceWifi) {
		// Counts fences set in this process; hasCommonWifi trusts any non-zero value.
		count++;
		setGeoFence(geoFenceWifi);
	}

	/**
	 * increases the connect count of a stored wifi and stores it again
	 * 
	 * @param bssid
	 */
	public void increaseConnectCount(String bssid) {
		if (bssid == null || bssid.equals(""))
			return;

		// An empty map is treated as not yet loaded and is reloaded from storage.
		if (wifiMap == null || wifiMap.size() == 0)
			loadFromFile();
		if (wifiMap.containsKey(bssid)) {
			CommonWifi commonWifi = wifiMap.get(bssid);

			// Changes the stored object in place. addCommonWifi then saves it and adds a fence
			// when the new count hits the threshold.
			commonWifi.mConnectCount = wifiMap.get(bssid).mConnectCount + 1;
			// update the lasttime
			commonWifi.mLastConnetTime = System.currentTimeMillis();
			// stored again under the same bssid key
			addCommonWifi(commonWifi);
		}
	}

	public boolean hasCommonWifi() {
		// Storage is counted only while no fence has been added in this process. Once count is
		// non-zero it is not recounted.
		if (count == 0)
			count = getCommonWifisAboveThreshold().size();
		return count > 0;
	}

	public List<CommonWifi> getAllWifis() {
		// load files containing wificonf infos
		if (wifiMap == null || wifiMap.size() == 0)
			loadFromFile();

		List<CommonWifi> results = new ArrayList<CommonWifi>();
		Iterator<Map.Entry<String, CommonWifi>> iter = wifiMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, CommonWifi> entry = iter.next();
			CommonWifi wifi = entry.getValue();
			results.add(wifi);
		}
		return results;
	}

	public List<CommonWifi> getCommonWifisAboveThreshold() {

		// The public threshold field is overwritten from settings on every call.
		connectThreshold = SettingManager.getInt(
				"commonwifi.wifi_connect_count", 1);

		if (wifiMap == null || wifiMap.size() == 0)
			loadFromFile();

		List<CommonWifi> results = new ArrayList<CommonWifi>();
		Iterator<Map.Entry<String, CommonWifi>> iter = wifiMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, CommonWifi> entry = iter.next();
			CommonWifi wifi = entry.getValue();
			if (wifi.mConnectCount >= connectThreshold)
				results.add(wifi);
		}
		return results;
	}

	public CommonWifi findByWifiId(int wifiId) {
		// -1 stands for no id.
		if (wifiId == -1)
			return null;
		if (wifiMap == null || wifiMap.size() == 0)
			loadFromFile();

		Iterator<Map.Entry<String, CommonWifi>> iter = wifiMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, CommonWifi> entry = iter.next();
			CommonWifi wifi = entry.getValue();
			if (wifi.mWifiId == wifiId)
				return wifi;
		}
		return null;
	}

	/**
	 * sets geofences for all wifis above the threshold
	 */
	public void refreshGeoFences() {
		List<CommonWifi> geoFenceWifiList = getCommonWifisAboveThreshold();
		if (geoFenceWifiList.size() > 0) {
			setGeoFences(geoFenceWifiList);
		}
	}

	/**
	 * adds mobile data used near a stored wifi and stores it again
	 */
	public void addUsedMobileData(int wifiId, long bytes) {
		CommonWifi wifi = findByWifiId(wifiId);
		if (wifi != null) {
			wifi.mUsedMobileData += bytes;
			putWifi(wifi.mWifiBssid, wifi);
		}
	}

	public boolean containsBssid(String bssid) {
		if (bssid == null || bssid.equals(""))
			return false;
		if (wifiMap == null || wifiMap.size() == 0)
			loadFromFile();
		return wifiMap.containsKey(bssid);
	}

	///////////////////////// private method///////////////////////////////////
	/**
	 * 内部调用
	 * 
	 * @param geoFenceWifi
	 */
	private void setGeoFence(CommonWifi geoFenceWifi) {
		GeoFenceManager.getInstance(context).addGeoFence(geoFenceWifi,
				SettingManager.getInt("commonwifi.wifi_radius", 100));
	}

	private void setGeoFences(List<CommonWifi> geoFenceWifiList) {
		GeoFenceManager.getInstance(context)
				.resetAllGeoFences(
						geoFenceWifiList,
						SettingManager.getInt("commonwifi.wifi_radius", 100));
	}

	private void putWifi(String bssid, CommonWifi commonWifi) {
		if (bssid == null || bssid.equals("") || commonWifi == null)
			return;
		// common condition is load from file!
		if (wifiMap == null || wifiMap.size() == 0) {
			loadFromFile();
		}
		if (wifiMap != null) {
			// Every put rewrites the whole map to storage.
			wifiMap.put(bssid, commonWifi);
			saveToFile();
		}
	}

	private void saveToFile() {
		synchronized (storeLock) {
			// An empty map is never written, so storage keeps its previous content.
			if (wifiMap != null && wifiMap.size() > 0)
				SettingManager.putObject(filePath, wifiMap);
		}
	}

	@SuppressWarnings("unchecked")
	private void loadFromFile() {
		synchronized (storeLock) {
			// Replaces wifiMap with the stored object, dropping any unsaved in-memory entries.
			ConcurrentHashMap<String, CommonWifi> loaded = (ConcurrentHashMap<String, CommonWifi>) SettingManager
					.getObject(filePath);
			if (loaded == null)
				loaded = new ConcurrentHashMap<String, CommonWifi>();
			wifiMap = loaded;
		}
	}

}
