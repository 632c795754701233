/*
 * Uploads the hotspot-shared flow amount to the server as business request 1023 and stores the
 * total the server returns. uploadShareFlow builds a JSON request, dispatchRequest checks
 * preconditions before handing it to executeRequest, and the base class reports back through
 * onRequestFinished or onRequestError. A successful reply is parsed by parseResult, saved under
 * F_BIZ_AP_TOTAL_SHARE and announced with ShareEvent(6).
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.mobiflow.business.apshare.data.UploadDownloadUserResultData;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiApBizManager extends BaseBizManager
{

    private static volatile WifiApBizManager s_instance = null;
    private final RequestParamBuilder mParamBuilder;

    /**
     * Double-checked locking on the volatile field creates one instance; the context from the
     * first call is kept and later contexts are ignored.
     */
    public static WifiApBizManager getInstance(Context pContext)
    {
        if(s_instance == null)
            synchronized(WifiApBizManager.class){
                if(s_instance == null)
                    s_instance = new WifiApBizManager(pContext);
            }
        return s_instance;
    }

    private WifiApBizManager(Context pContext)
    {
        super(pContext);
        mContext = pContext;
        mParamBuilder = new RequestParamBuilder(pContext);
		
    }

    /**
     * Returns false, after reporting through onRequestError, when dispatchRequest gives a non-zero
     * code, either from a local check or from executeRequest; the server reply itself is handled
     * in onRequestFinished.
     */
    public boolean uploadShareFlow(float shareFlow)
    {
        boolean isDone = true;
        ShareRequest _request = buildSubRequest(1, shareFlow);
        int _code = dispatchRequest(_request);
        if(_code != 0)
        {
            onRequestError(_request, new BizResult(_code, null));
            isDone = false;
        }
        return isDone;
    }

    @Override
    protected int dispatchRequest(BaseRequest pRequestData)
    {
        // Checks run in order and the first failure wins: null request -1, not logged in -8, no
        // network -2; only when all pass does executeRequest run, and its code is returned.
        int res = -1;
        if(pRequestData == null)
        {
            res = -1;
            Logger.error("WifiAPBizManger", "\u8BF7\u6C42\u6570\u636E\u4E0D\u80FD\u4E3A\u7A7A");
        } else
        if(!AccountManager.isLoggedIn())
        {
            res = -8;
            Logger.error("WifiAPBizManger", "\u8D26\u6237\u672A\u767B\u9646");
        } else
        if(!NetworkUtil.getInstance(mContext).isConnected())
        {
            res = -2;
            Logger.error("WifiAPBizManger", "\u7F51\u7EDC\u672A\u8FDE\u63A5");

        } else
        {
            res = executeRequest(this, pRequestData);
        }

        return res;
    }

    /**
     * Expects JSON with retcode, desc and an optional biz object whose data and type strings parse
     * as float and int. Empty input, malformed JSON, or a biz object with data or type missing or
     * non-numeric (optString gives an empty string and parsing fails) all return null; without
     * biz, data and type are simply not set.
     */
    public UploadDownloadUserResultData parseResult(BizResult pResultData)
    {
        String jsonResult = (String)pResultData.getBizRstData();
        UploadDownloadUserResultData clientResult = null;
        if(TextUtils.isEmpty(jsonResult))
        {
            return clientResult;
        }
        JSONObject rootJson;
        JSONObject bizJson;
        String data;
        String type;
        try
        {
            rootJson = new JSONObject(jsonResult);
            String retcode = rootJson.optString("retcode");
            String desc = rootJson.optString("desc");
            bizJson = rootJson.optJSONObject("biz");
            clientResult = new UploadDownloadUserResultData();
            clientResult.setRetCode(retcode);
            clientResult.setDesc(desc);
            if(bizJson != null)
            {
                data = bizJson.optString("data");
                type = bizJson.optString("type");
                clientResult.setData(Float.parseFloat(data));
                clientResult.setDataType(Integer.parseInt(type));
            }
        }
        catch(JSONException e)
        {
            clientResult = null;
        }
        catch(NumberFormatException e)
        {
            clientResult = null;
        }
        return clientResult;
    }

    @Override
    public void onRequestFinished(BaseRequest pRequest, BizResult pResult)
    {
        // The base class sees the reply first; this method then ignores null inputs and replies
        // for any other business id.
        super.onRequestFinished(pRequest, pResult);
        if(pRequest == null || pResult == null)
            return;
        int bizTag = pRequest.getBusinessInfo().getBizTag();
        if(bizTag != 1023)
        {
            Logger.error("WifiAPBizManger", "\u8FD4\u56DE\u4E86\u9519\u8BEF\u63A5\u53E3\u7ED3\u679C\uFF01bizTag = " + bizTag);
            return;
        }
        UploadDownloadUserResultData res = parseResult(pResult);
        if(res == null)
            Logger.error("WifiAPBizManger", "filterResult error\uFF01 \u670D\u52A1\u7AEF\u7ED3\u679C\u89E3\u6790\u9519\u8BEF");
        else
		if(res.getRetCode().equals("000000"))
		{
			if(res.getDataType() == 1)// 全部流量结果
			{
				SettingsManager.getInstance().putFloat("F_BIZ_AP_TOTAL_SHARE", res.getData());
				EventBus.getDefault().post(new ShareEvent(6));
			}

        }
    }

    @Override
    public void onRequestError(BaseRequest pRequest, BizResult pResult)
    {
        Logger.error("WifiAPBizManger", "\u7528\u6237\u4E0A\u4F20\u4E0B\u8F7D\u6570\u636E\u8BF7\u6C42\u5931\u8D25");
    }

    /**
     * bizID 1023 here is the tag onRequestFinished checks, and one timestamp feeds both the URL
     * and the key, with encryption type 0. If no account is stored, json stays null but the
     * request is still built.
     */
    private ShareRequest buildSubRequest(int type, float shareFlow)
    {
        Logger.debug("WifiAPBizManger", "getSubRequestData");
        String timestamp = TimeUtil.getTimeStamp();
        int bizEncrptType = 0;
        int uiskey = 0;
        int bizID = 1023;
        String _url = UrlBuilder.makeUrl(bizID, timestamp, AppInfo2.getInstance(mContext).getServerId());
        byte _key[] = CryptoUtil.generateKey(bizEncrptType, timestamp);
        BusinessInfo _businessInfo = new BusinessInfo(bizID, _url, timestamp, _key, bizEncrptType, uiskey, null);
        String json = null;
        AccountData userinfo = AccountManager.readAccount();
        if(userinfo != null)
        {
            JSONObject baseJson = mParamBuilder.buildBaseElement("", userinfo.getUserId(), userinfo.getSid());
            // Both values go as strings, e.g. shareFlow 12.5 and type 1 become "12.5" and "1".
            JSONObject recordJson = mParamBuilder.buildBizElement((new StringBuilder()).append(shareFlow).toString(),
					(new StringBuilder()).append(type).toString());
            JSONObject totalJson = RequestParamBuilder.buildParameter(baseJson, recordJson);
            json = totalJson.toString();
        }
        return new ShareRequest(null, _businessInfo, this, json, type, shareFlow);
    }
	   
}
