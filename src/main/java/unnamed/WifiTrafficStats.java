/*
 * Gathers traffic totals, connected-client lists and hotspot settings for a Wi-Fi sharing feature,
 * all through static methods and static state. Per-interface counters come from
 * /proc/net/xt_qtaguid/iface_stat_all and device-wide totals from TrafficStats. Clients are read
 * from /proc/net/arp, and their MAC prefixes are resolved to vendor names on the TaskExecutor pool
 * through a shared cache. Calls must run in order: loadIfaceNames fills ifaceNames, filterApIfaces
 * narrows it into apIfaces, and getWifiTotalTraffic then picks its counting path from apIfaces.
 * Hotspot name, password and share limit are cached in apSettings and persisted through
 * SettingsManager.
 */
package unnamed;

import android.net.TrafficStats;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiTrafficStats {
	public final static String TAG = WifiTrafficStats.class.getName();

	private static ApShareInfo apSettings = null;

	/**
	 * Maps a lower-case, single-word vendor token to the display name stored on a device.
	 * lookupVendorName tests each space-separated word of a lookup reply against these keys, so
	 * multi-word vendor names can only match on one of their words.
	 */
	private static HashMap<String, String> macVendorNames = new HashMap<String, String>() {
        {
    		put("acer", "宏基");
    		put("aiwa", "爱华手机");
    		put("alcatel-lucent", "阿尔卡特手机");
    		put("amoi", "夏新手机");
    		put("apple", "苹果手机");
    		put("asustek", "华硕");
    		put("benq", "明基");
    		put("benten", "巨腾");
    		put("benywave", "天语手机");
    		put("bird", "波导手机");
    		put("blackberry", "黑莓手机");
    		put("bosch", "博世");
    		put("casio", "卡西欧手机");
    		put("cec", "中电通讯");
    		put("changhong", "长虹手机");
    		put("chase", "采星");
    		put("daewoo", "大宇");
    		put("datang", "大唐手机");
    		put("daxian", "大显");
    		put("dbtel", "迪比特");
    		put("denso", "电送");
    		put("docomo", "多科莫");
    		put("doov", "朵唯手机");
    		put("dragon", "东方龙");
    		put("ericsson", "爱立信手机");
    		put("galaxy", "银河手机");
    		put("gionee", "金立手机");
    		put("google", "谷歌手机");
    		put("great", "伟松");
    		put("gstar", "吉事达");
    		put("gvc", "致福");
    		put("haier", "海尔手机");
    		put("hisense", "海信手机");
    		put("hitachi", "日立手机");
    		put("huawei", "华为手机");
    		put("hyundai", "现代手机");
    		put("jrc", "日本无线");
    		put("kenwood", "建伍");
    		put("konka", "康佳手机");
    		put("kpt", "先进电讯");
    		put("kyocera", "京瓷");
    		put("lenovo", "联想手机");
    		put("lucent", "朗讯手机");
    		put("meizu", "魅族手机");
    		put("mitac", "神达手机");
    		put("mitsubishi", "三菱手机");
    		put("motorola", "摩托罗拉手机");
    		put("nec", "日本电气");
    		put("newmine", "纽曼手机");
    		put("nokia", "诺基亚手机");
    		put("omron", "欧姆龙手机");
    		put("oppo", "欧珀手机");
    		put("panasonic", "松下手机");
			put("panda", "熊猫");
    		put("philips", "飞利浦手机");
    		put("putian", "普天手机");
    		put("qualcomm", "高通手机");
    		put("sagemcom", "萨基姆");
    		put("sanyo", "三洋");
    		put("samsung", "三星手机");
    		put("sed", "桑达");
    		put("sendo", "仙都");
    		put("sharp", "夏普手机");
    		put("siemens", "西门子手机");
			put("smartisan", "锤子手机");	
    		put("sony", "索尼手机");
			put("soyea", "数源");
    		put("tcl", "王牌手机");
    		put("telson", "泰尔信");
    		put("top", "托普");
    		put("toshiba", "东芝手机");
    		put("toyo", "东洋手机");
    		put("utstarcom", "斯达康");
			put("victory", "胜利");
			put("vivo", "vivo手机");
			put("vk", "威科");
    		put("vodafone", "沃达丰");
    		put("vtech", "伟易达");
    		put("windows", "微软");
			put("xiaomi", "小米手机");
    		put("yulong", "酷派手机");
    		put("zte", "中兴手机");
    	}
    	};
	/**
	 * Keyed by the lower-case, dash-separated first three MAC octets, such as "aa-bb-cc". Only
	 * lookupVendorName writes it, and getArpEntries reads it without making any request.
	 */
	private static HashMap<String, String> macNameCache = new HashMap<String, String>();

	/**
	 * ifaceNames is filled by loadIfaceNames and is the input of filterApIfaces. apIfaces is the
	 * output of filterApIfaces and decides which path getWifiTotalTraffic uses.
	 */
	public static String[] ifaceNames = null;
	public static ArrayList<String> apIfaces = null;

	/**
	 * Keys are an interface name plus "_RXB", "_RXP", "_TXB" or "_TXP". Each parseIfaceStats pass
	 * overwrites entries but never removes them, so an interface that disappears keeps its last
	 * values.
	 */
	private static HashMap<String, Long> trafficCounters = new HashMap<String, Long>();;
	/**
	 * Check if specified host is reachable.
	 * @param ipAddr The host IP
	 * @param reachableTimeout 超时时间
	 * @return true if reachable
	 */
	public static boolean isHostReachable(String ipAddr, int reachableTimeout){
		// Any IOException, including an unresolvable host, is logged and reported as unreachable.
		boolean isReachable = false;
		try {
			InetAddress curAddress = InetAddress.getByName(ipAddr);
			isReachable = curAddress.isReachable(reachableTimeout);	
		} catch (IOException e) {
			Logger.error(TAG, e.toString());
		}
		return isReachable;
	}

	/**
	 * Fills the shared ifaceNames field as a side effect and returns it. If the file is missing,
	 * the previous ifaceNames value is returned unchanged, which is null when nothing has loaded
	 * yet.
	 */
	public static String[] loadIfaceNames(){
		/* Load names of the interfaces */
		String[] ret_names = null;
		FileInputStream ifaceStream;

		// Read the message stream
		try {
			ifaceStream = new FileInputStream(new File("/proc/net/xt_qtaguid/iface_stat_all"));
			String fileStr = readStreamToString(ifaceStream);
			if (fileStr!=null){
				ret_names = fileStr.split("\n");
			}
			else{
				ret_names = new String[0];
			}

			ifaceNames = new String[ret_names.length];
			/* Parse each line of the file */ 
			for (int i=0;i<ret_names.length;i++){
				// Only the first space-separated token is kept, so a line "wlan0 1 100 ..." yields
				// "wlan0".
				String[] col = ret_names[i].split(" ");
				// 	    Split again
				ifaceNames[i] = col[0];
			}
		} 
		catch (FileNotFoundException e) {
			Logger.error(TAG, e.toString());
		}  
		return ifaceNames;
	}

	/**
	 * Reads ifaceNames, so loadIfaceNames must run first; otherwise the result is empty. Each
	 * regex may match anywhere in a name because find() is used rather than matches().
	 */
	public static ArrayList<String> filterApIfaces(String[] reg) {
		// Filter all 'ap' interfaces
		StringBuilder sb = new StringBuilder("");

		for (String regi:reg){
			sb.append("(");
			sb.append(regi);
			sb.append(")");
			sb.append("|");
		}
		// An empty reg array (no tethering regexes) gives no AP interface.
		if (sb.length() == 0) {
			apIfaces = new ArrayList<String>();
			return apIfaces;
		}
		// Removes the trailing "|". Entries are regular expressions, not literal names: {"wlan",
		// "ap\\d"} gives "(wlan)|(ap\\d)".
		sb.deleteCharAt(sb.length()-1);

		Pattern pt = Pattern.compile(sb.toString());
		ArrayList<String> temp = new ArrayList<String>();
		Logger.error(TAG,"AP Regex:" + sb.toString());

		if (ifaceNames == null){
			apIfaces = temp;
			return temp;
		}

		Logger.error(TAG,"All IFace Length:" + ifaceNames.length);

		if (ifaceNames.length == 0){
			apIfaces = temp;
			return temp;
		}
		// Null entries are skipped. A name is kept if any of the joined alternatives matches, so
		// with "(wlan)" both "wlan0" and "wlan1" are kept.
		for (String ifaceName: ifaceNames)
			if (ifaceName != null){
				Matcher mc = pt.matcher(ifaceName);
				if (mc.find()){
					temp.add(ifaceName);
					Logger.error(TAG,"AP Iface:" + ifaceName);
				}

			}
		apIfaces = temp;
		return temp;
	}

	public static boolean isHtcDevice() {
		String manufacturer = android.os.Build.MANUFACTURER;
		// Case-insensitive substring test, so "HTC" and "htc Corporation" both count.
		return manufacturer.toLowerCase(Locale.ENGLISH).contains("htc");
	}

	/**
	 * 获取arp表
	 * @param onlyReachables 是否只获取真实的arp地址(true)
	 * @param reachableTimeout 扫描ip可用性的超时间
	 * @return arp表中的设备列表
	 */
	public static ArrayList<DeviceInfo> getArpEntries(boolean onlyReachables, int reachableTimeout){
		// Each line is split on runs of spaces. Column 0 is taken as the IP, column 3 as the MAC
		// and column 5 as the device name. Only rows whose column 3 has the six-pair colon shape
		// are kept, so a header line without a MAC there is dropped.
		BufferedReader br = null;

		ArrayList<DeviceInfo> result = new ArrayList<DeviceInfo>();
		try {
			br = new BufferedReader(new FileReader("/proc/net/arp"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] splitted = line.split(" +");
				DeviceInfo device;

				if ((splitted != null) && (splitted.length >= 4)) {
					String macAddress = splitted[3];
					if (macAddress.matches("..:..:..:..:..:..")) {
						device = new DeviceInfo(splitted[0], macAddress, splitted[5]);
						// With onlyReachables set, each address gets its own blocking probe of up
						// to reachableTimeout ms, so the total time grows with the number of
						// entries.
						if (onlyReachables) {
							if (!isHostReachable(splitted[0], reachableTimeout)){
								continue;
							}
						}

						// try to match a vendor name from the cache
						String macPrefix = device.getMac().replace(":", "-").substring(0, 8);
						if (macNameCache.containsKey(macPrefix.toLowerCase())) {
							device.setPhoneName(macNameCache.get(macPrefix.toLowerCase()));
						}

						result.add(device);										
					}
				}
			}
		}        
		catch (FileNotFoundException e){ Logger.error(TAG, e.toString());}
		catch (UnknownHostException e) {Logger.error(TAG, e.toString());}
		catch (IOException e) {Logger.error(TAG, e.toString());}
		finally{
			try {
				if (br!=null)
					br.close();
			} catch (IOException e) {
				Logger.error(TAG, e.toString());
			}
		}    
		return result;
	}

	/**
	 * 根据MAC前缀异步查询设备厂商名称
	 * 要求pListener不能为空
	 * @param pClientInfo 设备信息
	 * @param pListener 结果回调
	 * @return pClientInfo为空时返回null，否则返回空串
	 */
	public static String lookupVendorName(final DeviceInfo pClientInfo, final ApEventListener pListener) {

		// pListener must not be null, even on this path. Result codes are 2 for a null
		// pClientInfo, 3 for a non-200 reply, and 0 otherwise, including when an exception is only
		// logged. The name is delivered through pListener on a TaskExecutor thread; the
		// returned "" carries nothing.
		if (pClientInfo == null){
			pListener.onEvent(2);
			return null;
		}
		/**
		 * @Description: 异步处理类
		 */
		WorkTask tWorker = new WorkTask() {
			// Runs on a TaskExecutor thread, so pListener is called off the caller's thread.
			// pClientInfo's name is read before any lookup, so it is what remains when nothing
			// matches.
			@Override
			protected void doWork() {
				int resultCode = 0;
				String vendorName = pClientInfo.getPhoneName();
				// Same prefix derivation as in getArpEntries, so both methods share cache keys.
				String macPrefix = pClientInfo.getMac().replace(":", "-").substring(0, 8);
				if (macNameCache.containsKey(macPrefix.toLowerCase())) {
					pClientInfo.setPhoneName(macNameCache.get(macPrefix.toLowerCase()));
					pListener.onEvent(0);
				} else {
					HttpURLConnection httpURLConnection = null;
					InputStream input = null;
					try{
						// The prefix is sent upper-case, for example "AA-BB-CC", to a remote MAC
						// lookup service.
						URL url = new URL("http://www.imfirewall.com/ip-mac-lookup/get_mac_info.php?mac="+ URLEncoder.encode(macPrefix.toUpperCase(), "UTF-8"));
						httpURLConnection = (HttpURLConnection) url.openConnection();
						httpURLConnection.setDoOutput(true);
						httpURLConnection.setUseCaches(false);
						httpURLConnection.setRequestMethod("GET");
						httpURLConnection.setRequestProperty("Charset", "UTF-8");
						httpURLConnection.setRequestProperty("Content-Type",
								"text/html");
						httpURLConnection.setConnectTimeout(30000);

						int responseCode = httpURLConnection.getResponseCode();
						StringBuilder body = new StringBuilder("");

						String temp = null;
						if (responseCode == 200) {
							input = httpURLConnection.getInputStream();
							BufferedReader tBR = new BufferedReader(
									new InputStreamReader(input));
							while ((temp = tBR.readLine()) != null) {
								body.append(temp);
							}
							Logger.error(TAG, body.toString());
							JSONObject json = new JSONObject(body.toString());
							if (json.has("success") && json.getBoolean("success")){							
								JSONObject result = json.getJSONObject("result");
								// Only the first space-separated word that is a key of
								// macVendorNames counts: "Huawei Technologies Co.,Ltd" matches
								// "huawei". With no match, or with success false, vendorName
								// stays the device's current name.
								String[] productnames = result.getString("mac_producer").split(" ");
								for (String item:productnames )
								{
									Logger.debug(TAG, item);
									if (macVendorNames.containsKey(item.trim().toLowerCase())){
										vendorName = macVendorNames.get(item.trim().toLowerCase());
										break;							
									}
								}
							}
							
							// The prefix is cached even when no vendor word matched. Later lookups
							// of the same prefix therefore make no request and reuse the device's
							// old name.
							macNameCache.put(macPrefix.toLowerCase(), vendorName);
							resultCode = 0;
						} else {
							// The error body is read to the end, but only the status code is
							// logged.
							resultCode = 3;
							input = httpURLConnection.getErrorStream();
							if (input != null) {
								BufferedReader tBR = new BufferedReader(new InputStreamReader(
										input));
								while ((temp = tBR.readLine()) != null) {
									body.append(temp);
								}
							}
							Logger.error(TAG, String.valueOf(responseCode));
						}
					} catch (MalformedURLException e) {
						Logger.error(TAG, e.toString());
					} catch (IOException e) {
						Logger.error(TAG, e.toString());
					} catch (JSONException e) {
						Logger.error(TAG, e.toString());
					} finally {
						try {
							if (input != null)
								input.close();
						} catch (IOException e) {
							Logger.error(TAG, e.toString());
						}
						if (httpURLConnection != null)
							httpURLConnection.disconnect();
					}
				}
				Logger.info(TAG, vendorName);
				pClientInfo.setPhoneName(vendorName);
				pListener.onEvent(resultCode);
			}
		};
		TaskExecutor.executor.execute(tWorker);
		return "";			
	}

	/**
	 * Setting the cache to null makes the next getApSettingInfo rebuild from stored settings.
	 */
	public static void resetApSettingCache(){
		apSettings = null; 
	}
	/**
	 * Returns the cached instance once built. Stored SettingsManager values win over the defaults
	 * computed here, and defaults are not persisted until saveApSettings runs.
	 */
	public static ApShareInfo getApSettingInfo() {
		if (apSettings != null) {
			return apSettings;
		} else {
			String nickName = "";
			if(AccountManager.readAccount() != null){
				Logger.warn(TAG, "getWifiAPSettingInfo, 账号不为空");
				nickName = AccountManager.readAccount().getNickName();
				Logger.warn(TAG, "getWifiAPSettingInfo, nickname = " + nickName);
				
				String caller = AccountManager.readAccount().getPhoneNumber();
				Logger.warn(TAG, "getWifiAPSettingInfo, caller = " + caller);

				// When the nickname is just the phone number, it is masked before going into the
				// default SSID. With no account the nickname stays "", so the default SSID is only
				// the fixed prefix.
				if (caller.equals(nickName)){
					nickName = maskPhoneNumber(caller);
				}
			}
			else{
				Logger.warn(TAG, "getWifiAPSettingInfo, 账号为空");
			}
			
			// The default password is a random value from 0 to 99999999, zero-padded to eight
			// digits. For example, 4521 becomes "00004521". A fresh value is drawn each time the
			// cache is rebuilt without a stored password.
			String pattern = "00000000";
			DecimalFormat df = new DecimalFormat(pattern);
			long tempRandom = new SecureRandom().nextInt(100000000);
			
			apSettings = new ApShareInfo(
					SettingsManager.getInstance().getString("S_SET_AP_SHARE_SSID", "灵犀流量达人_" + nickName),
					SettingsManager.getInstance().getString("S_SET_AP_SHARE_PSK", df.format(tempRandom)),
					SettingsManager.getInstance().getFloat("S_SET_AP_SHARE_GATE", 0f));

			return apSettings;
		}
	}

	/**
	 * Updates the in-memory cache first, so later getApSettingInfo calls return pInfo without
	 * reading settings again.
	 */
	public static void saveApSettings(ApShareInfo pInfo) {
		apSettings = pInfo;
		SettingsManager.getInstance().putString("S_SET_AP_SHARE_SSID", pInfo.getApName());
		SettingsManager.getInstance().putString("S_SET_AP_SHARE_PSK", pInfo.getApPsd());
		SettingsManager.getInstance().putFloat("S_SET_AP_SHARE_GATE", pInfo.getShareNum());
	}

	/**
	 * After the keys are removed, the next getApSettingInfo builds fresh defaults, including a new
	 * random password.
	 */
	public static void clearApSettingInfo() {
		apSettings = null;
		SettingsManager.getInstance().remove("S_SET_AP_SHARE_SSID");
		SettingsManager.getInstance().remove("S_SET_AP_SHARE_PSK");
		SettingsManager.getInstance().remove("S_SET_AP_SHARE_GATE");
	}
	/**
	 * Replaces the characters at indices 3 to 6 with "*". For example, "12345678901" becomes
	 * "123****8901". A string of three characters or fewer comes back unchanged, and null or empty
	 * input is returned as is.
	 */
	public static String maskPhoneNumber(String phoneNumber){
		if (!TextUtils.isEmpty(phoneNumber)){
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < phoneNumber.length(); i++){
				if (i > 2 && i < 7)
					sb.append("*");
				else
					sb.append(phoneNumber.charAt(i));
			}
			return sb.toString();
		} else{
			return phoneNumber;
		}
	}

	/** 获得总流量, DATA_TYPE为1时取字节数, 为0时取包数 */
	private static long getTotalTraffic(int DATA_TYPE) {
		// DATA_TYPE 1 sums received and sent bytes, and 0 sums packets. Any other value returns 0.
		return (DATA_TYPE == 1)?(TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()):
			   (DATA_TYPE == 0)?(TrafficStats.getTotalRxPackets() + TrafficStats.getTotalTxPackets()):0;
	}

	/** 获得手机2g，3g的流量 */
	public static long getMobileTraffic(int DATA_TYPE) {
		// Same DATA_TYPE rule as getTotalTraffic, applied to mobile-only counters.
		return (DATA_TYPE == 1)?(TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes()):
		   	   (DATA_TYPE == 0)?(TrafficStats.getMobileRxPackets() + TrafficStats.getMobileTxPackets()):0;
	}
	
	/** 获取手机2g/3g网络流量的总和(字节) */
	public static long getMobileTotalBytes() {
		return TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
	}

	/** 获取手机2g/3g网络流量的总和(MB) */
	public static float getMobileTotalMb() {
		// For example, 3145728 bytes divided by 1048576 gives 3.0 before FlowFormatter.roundFlow
		// is applied.
		return FlowFormatter.roundFlow(((float) getMobileTotalBytes() / (1024f * 1024f)));
	}

	/** 获取wifi网络流量的总和(MB) */
	public static float getWifiTotalMb() {
		// Uses getWifiTotalTraffic, so the result depends on whether apIfaces is set.
		return FlowFormatter
			.roundFlow((getWifiTotalTraffic() / (1024f * 1024f)));
	}

	/** 获取wifi网络流量的接收流量 */
	private static long getWifiRxBytes(int DATA_TYPE) {

		long ReturnLong = 0;
		long ReturnLong1 = 0;
		try {

			int count = 0;
			File messageFile = new File(
					"/proc/net/xt_qtaguid/iface_stat_all");
			FileInputStream in = new FileInputStream(messageFile);
			// Read the message stream
			String fileStr = readStreamToString(in);
			in.close();

			int startPos = fileStr.indexOf("wlan0");
			if (startPos == -1) {
				return 0;
			}
			fileStr = fileStr.substring(startPos);
			// 利用正则表达式
			Logger.info(TAG, fileStr);
			String regEx = " \\d+";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(fileStr);

			// Starting count at 1 shifts which matches are taken. For bytes the loops take the 2nd
			// and 6th numbers, and for packets the 3rd and 7th. These are the same columns
			// parseIfaceStats sums into _RXB and _RXP.
			if (DATA_TYPE == 1)
				count++;
			while (m.find()) {
				if (count == 2) {
					String rxByteStr = m.group().trim();
					ReturnLong = Long.parseLong(rxByteStr);
					break;
				}
				count++;
			}

			// The first loop breaks before incrementing, so this loop resumes counting from 2 on
			// the next match.
			while (m.find()) {
				if (count == 5) {
					String rxByteStr = m.group().trim();
					ReturnLong1 = Long.parseLong(rxByteStr);
					break;
				}
				count++;
			}


		} catch (FileNotFoundException e) {
			Logger.error(TAG, e.toString());
		} catch (IOException e) {
			Logger.error(TAG, e.toString());
		} catch (NullPointerException e) {
			Logger.error(TAG, e.toString());
		}
		Logger.debug(TAG, "Wifi Rx: " + ReturnLong + ReturnLong1);

		return ReturnLong + ReturnLong1;

	}

	/** 获取wifi网络流量的发送流量 */
	private static long getWifiTxBytes(int DATA_TYPE) {

		long ReturnLong = 0;
		long ReturnLong1 = 0;

		try {
			int count = 0;
			File messageFile = new File(
					"/proc/net/xt_qtaguid/iface_stat_all");
			FileInputStream in = new FileInputStream(messageFile);
			// Read the message stream
			String fileStr = readStreamToString(in);
			in.close();

			int startPos = fileStr.indexOf("wlan0");
			if (startPos == -1) {
				return 0;
			}
			fileStr = fileStr.substring(startPos);

			Logger.info(TAG, fileStr);
			String regEx = " \\d+";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(fileStr);

			if (DATA_TYPE == 1)
				count++;
			while (m.find()) {
				// Tracing bytes: count starts at 1 and climbs to 4 over three matches, so the 4th
				// match is taken. The second loop then reaches 7 and takes the 8th match.
				if (count == 4) {
					String txByteStr = m.group().trim();
					ReturnLong = Long.parseLong(txByteStr);
					break;
				}
				count++;
			}

			while (m.find()) {
				if (count == 7) {
					String txByteStr = m.group().trim();
					ReturnLong1 = Long.parseLong(txByteStr);
					break;
				}
				count++;
			}

		} catch (FileNotFoundException e) {
			Logger.error(TAG, e.toString());
		} catch (NullPointerException e) {
			Logger.error(TAG, e.toString());
		} catch (IOException e) {
			Logger.error(TAG, e.toString());
		}
		Logger.debug(TAG, "Wifi Tx: " + ReturnLong + ReturnLong1);
		return ReturnLong + ReturnLong1;

	}

	/** 获取流量，method为0时支持iface_num 0(总流量)、1(手机网络流量)，
	 *  method为1时支持iface_num 2(Wifi总流量) */
	public static long getTrafficStat(int iface_num, int DATA_TYPE, int method) {
		long ret_byte = 0;
		if (method == 0) {
			switch (iface_num) {
				case 1: {					
					Logger.error(TAG,"Mobile:" + getMobileTraffic(DATA_TYPE));
					ret_byte = getMobileTraffic(DATA_TYPE);				
					break;
				}
				case 0: {					
					Logger.error(TAG,"Total:" + getTotalTraffic(DATA_TYPE));
					ret_byte = getTotalTraffic(DATA_TYPE);					
					break;
				}
				default: {
					break;
				}
			}
		} else if (method == 1) {
			if (iface_num == 2) {
				ret_byte = getWifiRxBytes(DATA_TYPE) + getWifiTxBytes(DATA_TYPE);

			} else {
				Logger.error(TAG, "Still not support this method! ");
			}
		}
		return ret_byte;
	}

	/**
	 * 从文件流中读取数据
	 * 
	 * @param in
	 *            文件流
	 * @return {@link String}
	 */
	private static String readStreamToString(FileInputStream in) {
		// Reads in 1024-byte chunks, closes the stream either way, and decodes with the platform
		// default charset. It returns null when a read fails, and callers that split or search the
		// result do not check for that.
		String fileStr = null;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] temp = new byte[1024];
			int i = 0;
			while ((i = in.read(temp)) != -1) {
				baos.write(temp, 0, i);
			}

			baos.close();
			in.close();

			fileStr = baos.toString();
		} catch (IOException e) {
			Logger.info(TAG, e.getMessage());
			try {
				in.close();
			} catch (IOException e1) {
				Logger.info(TAG, e1.getMessage());
			}
		}

		return fileStr;
	}


	/** dump /proc/net/xt_qtaguid/iface_stat_all */
	public static void dumpIfaceStats() {
		// Refreshes trafficCounters from the proc file and logs how long the read and the parse
		// took.
		FileInputStream in;
		String fileStr;
		long startTime;
		try {
			startTime = System.currentTimeMillis();
			File messageFile = new File(
					"/proc/net/xt_qtaguid/iface_stat_all");
			in = new FileInputStream(messageFile);
			// Read the message stream
			fileStr = readStreamToString(in);
			long endTime = System.currentTimeMillis();
			Logger.info(TAG, fileStr);
			parseIfaceStats(fileStr);

			long endTime2 = System.currentTimeMillis();
			Logger.info(TAG, "Time I/O: " + (endTime - startTime)
					+ "; Time Total: " + (endTime2 - startTime));
		} catch (FileNotFoundException e) {
			Logger.error(TAG, e.toString());
		}
	}

	/** 解析每个接口的收发字节数和包数 */
	private static void parseIfaceStats(String input) {
		// Only lines with at least ten space-separated fields are used. Each counter adds two
		// columns: "wlan0 1 100 2 50 1 10 0 5 0" gives _RXB 110, _RXP 2, _TXB 55 and _TXP 1.
		String[] lines = input.split("\n");
		String facename;
		String[] temps;

		for (String s : lines) {
			temps = s.split(" ");
			if (temps.length >= 10) {
				facename = temps[0].trim();
				Logger.info(TAG, facename);
				trafficCounters.put(facename + "_RXB", (Long.parseLong(temps[2]
						.trim()) + Long.parseLong(temps[6].trim())));
				trafficCounters.put(facename + "_RXP", (Long.parseLong(temps[3]
						.trim()) + Long.parseLong(temps[7].trim())));
				trafficCounters.put(facename + "_TXB", (Long.parseLong(temps[4]
						.trim()) + Long.parseLong(temps[8].trim())));
				trafficCounters.put(facename + "_TXP", (Long.parseLong(temps[5]
						.trim()) + Long.parseLong(temps[9].trim())));
			}
		}

	}

	/** 对外接口, 获取对应接口名的Rx 网络流量*/
	public static long getRxValue(String facename, int DATA_TYPE) {
		// DATA_TYPE 1 reads bytes and any other value reads packets. An interface not seen in the
		// last dumpIfaceStats pass gives 0.
		if (DATA_TYPE == 1)
			facename += "_RXB";
		else
			facename += "_RXP";
		return trafficCounters.containsKey(facename) ? trafficCounters
				.get(facename) : 0;
	}

	/** 对外接口, 获取对应接口名的Tx 网络流量 */
	public static long getTxValue(String facename, int DATA_TYPE) {
		if (DATA_TYPE == 1)
			facename += "_TXB";
		else
			facename += "_TXP";
		return trafficCounters.containsKey(facename) ? trafficCounters
				.get(facename) : 0;
	}
	
	/**
	 * Method 0 takes total bytes minus mobile bytes as Wi-Fi traffic. Method 1 uses the wlan0 proc
	 * counters, and any other method returns 0.
	 */
	public static long getTrafficByMethod(int method) {
		long result = 0;
		if(method == 0)
		{
			result = getTrafficStat(0, 1, method) - getTrafficStat(1, 1, method);
		}
		else if(method == 1)
		{
			result = getTrafficStat(2, 1, method);
		}
		else
		{
			Logger.error(TAG, "Error Method Argument!");
		}	
		return result;
	}

	/**
	 * 获取设备wifi网络流量
	 * @return
	 */
	public static float getWifiTotalTraffic() {
		long result = 0;
		if (apIfaces == null || apIfaces.size() == 0){
			result = getTrafficByMethod(1);
		} else{
			dumpIfaceStats();
			for (int i = 0;i < apIfaces.size();i ++)
				result+=getRxValue(apIfaces.get(i),1) 
						+ getTxValue(apIfaces.get(i),1);
			Logger.info(TAG, "Now Wifi Tx + Rx = " + result);		
			if (result == 0){
				Logger.info(TAG, "Use API");
				result = getTrafficByMethod(0);
			}
			
		}
		return result;
	}
	
	/**
	 * 获取单个共享流量接口
	 * @return
	 */
	public static float getSingleSharedFlow() {
		// Stored as a float under its own key. It defaults to 0 when never set.
		return SettingsManager.getInstance().getFloat("F_SET_SINGLE_SHARED_FLOW", 0);
	}

	/**
	 * 设置单个共享流量
	 * @param sum
	 */
	public static void setSingleSharedFlow(Float sum) {
		SettingsManager.getInstance().putFloat("F_SET_SINGLE_SHARED_FLOW", sum);
	}
	
	/**
	 * 获取单个其他已用流量接口
	 * @return
	 */
	public static float getSingleOtherUsedFlow() {
		// Stored the same way as the shared-flow value, under a separate key, with a default of 0.
		return SettingsManager.getInstance().getFloat("F_SET_SINGLE_OTHER_USED_FLOW", 0);
	}

	/**
	 * 设置单个其他已用流量
	 * @param sum
	 */
	public static void setSingleOtherUsedFlow(Float sum) {
		SettingsManager.getInstance().putFloat("F_SET_SINGLE_OTHER_USED_FLOW", sum);
	}
}
