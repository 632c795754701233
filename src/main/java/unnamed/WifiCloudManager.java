/*
 * Builds, sends and handles two kinds of business request: tag 1045 downloads a Wi-Fi
 * configuration and tag 1046 uploads the list of common Wi-Fi networks. uploadCommonWifi and
 * downloadCommonWifiConfig each build a BaseRequest with itself as listener and pass it to
 * dispatchRequest. That method rejects it with a negative code or hands it to executeRequest. A
 * non-zero code goes straight to onRequestError. In onRequestFinished, success stores a request
 * timestamp in SettingsManager, and a downloaded configuration is parsed by parseResult and saved
 * through WifiNotifyClient. Each request shares one timestamp between its URL and its generated
 * key.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.mobiflow.safe.commwifiNotifySdk.entities.CommonWifi;
import com.iflytek.mobiflow.safe.entities.WifiConfigurationResultData;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * wifi配置信息与上传常用wifi列表管理器
 *
 */

public class WifiCloudManager extends BaseBizManager{
	private static final String TAG = WifiCloudManager.class.getName();
	private final RequestParamBuilder requestHelper;

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance.
	 */
	private static volatile WifiCloudManager instance = null;

	/**
	 * 获取单例
	 * context： app context
	 */
	public static WifiCloudManager getInstance(Context context){
		if(instance == null) {
			synchronized (WifiCloudManager.class) {
				if(instance == null) {
					instance = new WifiCloudManager(context);
				}
			}
		}
		return instance;
	}

	private WifiCloudManager(Context context){
		super(context);
		this.context = context;

		this.requestHelper = new RequestParamBuilder(context);
	}

	@Override
	protected int dispatchRequest(BaseRequest requestData) {
		 int result = 0;
		if (requestData == null) {
			Logger.error(TAG, "请求数据不能为空");
		result = -1;
		} else if (!NetworkUtil.getInstance(context).isNetworkConnected()) {
			Logger.error(TAG, "网络未连接");
		result = -2;
		} else if (requestData.getBusinessInfo().getBizTag() == 1046
				&& !AccountManager.isLoggedIn()) {
			Logger.error(TAG, "账户未登陆");
			result = -8;
		} else {
			result = executeRequest(this, requestData);
		}

		return result;
	}

	protected WifiConfigurationResultData parseResult(BizResult resultData) {
		String resultJson = (String) resultData.getBizRstData();
		if (TextUtils.isEmpty(resultJson)) {
			return null;
		}
		WifiConfigurationResultData dataParsed = null;
		try {
			JSONObject rootJsonObject = new JSONObject(resultJson);
			// optString yields an empty string for a missing key, so absent fields become "" and
			// not null.
			String retcode = rootJsonObject.optString("retcode");
			String desc = rootJsonObject.optString("desc");
			JSONObject bizJsonObject = rootJsonObject.optJSONObject("biz");

			dataParsed = new WifiConfigurationResultData();
			dataParsed.setRetCode(retcode);
			dataParsed.setDesc(desc);
			// Without a "biz" object, the result still carries retcode and desc but no
			// configuration fields.
			if (bizJsonObject != null) {
				dataParsed.setConLimit(bizJsonObject.optString("conLimit"));
				dataParsed.setAdjustNum(bizJsonObject.optString("adjustNum"));
				dataParsed.setLocaRadius(bizJsonObject.optString("locaRadius"));
				dataParsed.setLimitFlow(bizJsonObject.optString("limitFlow"));
			} 
		} catch (JSONException ex) {
			// Malformed JSON gives null, which onRequestFinished logs as a parse error.
			dataParsed = null;
		} catch (NumberFormatException e) {
			dataParsed = null;
		} 
		return dataParsed;
	}

	public void uploadCommonWifi(List<CommonWifi> commonWifis) {
		// commonWifis must not be null, because its size is read before anything else.
		Logger.info(TAG, "上传常用Wifi：" + commonWifis.size());
		BaseRequest requestData = buildUploadRequest(commonWifis);

		int result = 0;
		result = dispatchRequest(requestData);
		// A failed pre-check is reported right away, e.g. an upload while logged out gets -8 and
		// onRequestError logs an upload failure.
		if (result != 0) {
			onRequestError(requestData, new BizResult(result, null));
		}
	}
	
	public void downloadCommonWifiConfig() {
		Logger.info(TAG, "downloadCommonWifiConfig");
		BaseRequest requestData = buildDownloadRequest();

		int result = 0;
		result = dispatchRequest(requestData);
		if (result != 0) {
			onRequestError(requestData, new BizResult(result, null));
		}
	}

    @Override
    public void onRequestFinished(BaseRequest reqData, BizResult rstData) {
        int retCode = rstData.getErrorCode();
        WifiConfigurationResultData configuartion = null;

        int tag = reqData.getBusinessInfo().getBizTag();
        Logger.info(TAG, 
				"method onResult| reqData.getBizTag()="
                        + reqData.getBusinessInfo().getBizTag()
                        + "| rstData.getErrorCode() =" + retCode
                        + "rstData is null=" + (rstData == null));
        // 1045 is the tag buildDownloadRequest uses for the configuration download.
        if (tag == 1045) {
        	Logger.info(TAG, 
        			"获取配置列表！" + rstData);
            if (retCode == 0) {
            	long now = System.currentTimeMillis();
                // The timestamp is saved on a zero error code even if parsing then fails.
                SettingsManager.getInstance().putLong(
                        "com.iflytek.mobi.WIFI_REQUEST_CONFIGURATION", now);

                configuartion = parseResult(rstData);
                if (configuartion == null) {
                	Logger.error(TAG,  
                		"filterResult error！ 服务端结果解析错误");
                } else {
                	WifiNotifyClient.getInstance(context).saveConfiguration(configuartion);
                }

            } else {
            	Logger.error(TAG, 
            			"GET_WIFI_CONFIGURATION: " + retCode);
            }
        } else if (tag == 1046) {
        	Logger.info(TAG,
        			"上传常用列表成功！");
        	if (retCode == 0) {
            	long now = System.currentTimeMillis();
                SettingsManager.getInstance().putLong(
                        "com.iflytek.mobi.WIFI_REQUEST_UPLOAD", now);
            } else {
            	Logger.error(TAG, 
            			"UPLOAD_COMMON_WIFI: " + retCode);
            }
        }
    }

    @Override
    public void onRequestError(BaseRequest reqData, BizResult rstData) {
        // Errors are only logged by tag; nothing is retried.
        int tag = reqData.getBusinessInfo().getBizTag();
        if (tag == 1045) {
        	Logger.error(TAG, 
        			"获取wifi配置信息失败：" + rstData.getErrorCode());
        } else if (tag == 1046) {
        	Logger.error(TAG, 
        			"常用wifi信息上传失败：" + rstData.getErrorCode());
        }
    }
	
	private BaseRequest buildUploadRequest(List<CommonWifi> commonWifis) {
		Logger.debug(TAG,  "getUploadWifiRequestData");
		// The same timestamp goes into both the URL and CryptoUtil.generateKey, so both parts of
		// the request match.
		String sysTm = TimeUtil.getTimeStamp();

		OperationInfo opInfo = new OperationInfo(1, 1, 0);

		String url = UrlBuilder.makeUrl(1046, sysTm,
				AppInfo2.getInstance(context).getServerId());

		byte[] salt = CryptoUtil.generateKey(0, sysTm);
		BusinessInfo busInfo = new BusinessInfo(1046, url, sysTm, salt,
				0, 0, null);

		String requestBody = null;
		AccountData accData = AccountManager.readAccount();	
		// Without a stored account the body stays null, and the request is still built and
		// returned.
		if(accData != null) {
			JSONObject sysElement = requestHelper.buildBaseElement("", 
					accData.getUserId(), accData.getSid());				
			JSONObject bizElement = buildWifiJson(commonWifis);
			JSONObject params = RequestParamBuilder.buildParameter(sysElement, bizElement);
			requestBody = params.toString();
		}
		return new BaseRequest(opInfo, busInfo, this, requestBody);
	}


	private BaseRequest buildDownloadRequest() {
		Logger.debug(TAG,  "getUploadWifiRequestData");
		String sysTm = TimeUtil.getTimeStamp();

		OperationInfo opInfo = new OperationInfo(1, 1, 0);

		String url = UrlBuilder.makeUrl(1045, sysTm,
				AppInfo2.getInstance(context).getServerId());

		byte[] salt = CryptoUtil.generateKey(0, sysTm);
		BusinessInfo busInfo = new BusinessInfo(1045, url, sysTm, salt,
				0, 0, null);

		String requestBody = null;
		// The download sends empty user id and sid and no business element.
		JSONObject sysElement = requestHelper.buildBaseElement("", 
				"", "");
		JSONObject bizElement = null;
		JSONObject params = RequestParamBuilder.buildParameter(sysElement, bizElement);
		requestBody = params.toString();
		

		return new BaseRequest(opInfo, busInfo, this, requestBody);
	}	
	
	

	private JSONObject buildWifiJson(List<CommonWifi> commonWifis) {
		try {
			JSONObject jsonObject = new JSONObject();			

			JSONArray wifiJsonArray = new JSONArray();
			CommonWifi   commonWifi;
			for (int i = 0; i < commonWifis.size(); i++) {
				JSONObject object = new JSONObject();
				commonWifi = commonWifis.get(i);
				object.putOpt("BssId", commonWifi.mWifiBssid);
				object.putOpt("Name", commonWifi.mWifiName);
				object.putOpt("Longitude", commonWifi.mWifiLocation.getLongitude());
				object.putOpt("Latitude", commonWifi.mWifiLocation.getLatitude());
				// A formatter is created for each entry, and mLastConnetTime is written as
				// "yyyy-MM-dd HH:mm:ss".
				object.putOpt("LastConTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).
						format(commonWifi.mLastConnetTime));
				
				object.putOpt("UsedMobileData", commonWifi.mUsedMobileData);
				object.putOpt("ConCount", commonWifi.mConnectCount);

				wifiJsonArray.put(object);
			}
			jsonObject.put("wifiinfos", wifiJsonArray);
			return jsonObject;
		} catch (Exception e) {
			Logger.error(TAG, ""+e.toString());
		}
		return null;
	}
}
