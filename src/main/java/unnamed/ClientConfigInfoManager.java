/*
 * Fetches client configuration from the server at most once per 24 hours and hands the returned
 * "biz" object to OperatorInfoManager and QQGroupConfigInfoManager for storage. queryFromServer
 * checks the stored last-query time and the network state, builds a request with createRequestData
 * and passes it to executeRequest. Results come back through onRequestFinished, which parses the
 * JSON and records a new query time only after a successful update. A single shared instance is
 * kept and created by the first getInstance call.
 */
package unnamed;

import android.content.Context;

import com.iflytek.blc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientConfigInfoManager extends BaseBizManager
{
    /**
     * Created lazily by the first getInstance call; later calls reuse it and ignore their context
     * argument.
     */
    private static ClientConfigInfoManager instance;
    private final RequestParamBuilder paramBuilder;
    
    public static ClientConfigInfoManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ClientConfigInfoManager(context);
        }
        return instance;
    }
    
    private ClientConfigInfoManager(Context context)
    {
        super(context);
        // Builds the base and biz JSON elements that createRequestData puts into each request
        // body.
        paramBuilder = new RequestParamBuilder(context);
    }
    
    @Override
    protected int dispatchRequest(BaseRequest requestData)
    {
        return 0;
    }
    
    public void queryFromServer()
    {
        Logger.info("ClientConfigInfoManager", "queryFromServer");
        
        long currentTime = System.currentTimeMillis();
        // -1 is the value used when no successful query has been recorded yet.
        long lastTime = SettingsManager.getInstance().getLong(
                "com.iflytek.mobi.SETTING_CLIENT_CONFIG_INFO_LAST_QUERY_TIME", -1);
        // Skips the request when the last recorded success lies within a 24-hour window (86400000
        // ms) of now, or when no network is available.
        if (TimeUtil.isWithinInterval(currentTime, lastTime, 86400000L)
                || !NetworkUtil.getInstance(this.context).isNetworkAvailable())
        {
            return;
        }
        Logger.info("ClientConfigInfoManager", "start query");
        BaseRequest reqData = createRequestData();
        executeRequest(this, reqData);
    }
    
    @Override
    public void onRequestFinished(BaseRequest reqData, BizResult rstData)
    {
        Logger.debug("ClientConfigInfoManager", "onResult");
        // A null result or a non-zero error code leaves the stored time unchanged, so the next
        // queryFromServer call tries again.
        if (rstData == null || rstData.getErrorCode() != 0)
            return;
        
        String result = (String)rstData.getBizRstData();
        if (StringUtil.isEmpty(result))
            return;
        
        // 保存最新的客户端配置
        try
        {
            JSONObject JSONData = new JSONObject(result);
            JSONObject bizObject = JSONData.optJSONObject("biz");
            
            if (bizObject != null)
            {
                updateClientConfigInfo(bizObject);
                // The time is stored only after the biz object was handed on, so a response
                // without "biz" or with invalid JSON does not count as a query and will be
                // retried.
                long currentTime = System.currentTimeMillis();
                SettingsManager.getInstance().putLong(
                        "com.iflytek.mobi.SETTING_CLIENT_CONFIG_INFO_LAST_QUERY_TIME", currentTime);
            }
        }
        catch (JSONException e)
        {
            Logger.error("ClientConfigInfoManager", "filterResult error！ 服务端结果解析错误");
            Logger.error("ClientConfigInfoManager", "" + e.toString());
        }
    }
    
    @Override
    public void onRequestError(BaseRequest reqData, BizResult rstData)
    {
    }
    
    @Override
    public void handleLogoffRequired(BaseRequest reqData, BizResult rstData)
    {
    }
    
    private BaseRequest createRequestData()
    {
        Logger.debug("ClientConfigInfoManager", "getMainRequestData");
        
        // 1. url 参数
        final int businessId = 1044;
        // 1.1业务号参数UrlBuilder.makeUrl(int businessID, String timeStamp,
        // String fasterServerId)；
        String timeStamp = TimeUtil.getTimeStamp();
        // The same timestamp feeds the URL and the key, so both belong to the same request.
        String url = UrlBuilder.makeUrl(businessId, timeStamp,
                AppInfo2.getInstance(this.context).getServerId());
        // 1.3 Secret
        byte[] key = CryptoUtil.generateKey(0, timeStamp);
        // biz info
        BusinessInfo businessInfo = new BusinessInfo(businessId, url, timeStamp, key, 0, 0, null);
        
        JSONObject baseElement = paramBuilder.buildBaseElement("", "", "");
        JSONObject bizElement = paramBuilder.buildBizElement("-1");
        JSONObject parameterJsonObject = RequestParamBuilder.buildParameter(baseElement, bizElement);
        
        // This manager is passed as the listener, so results arrive in onRequestFinished.
        return new BaseRequest(null, businessInfo, this, parameterJsonObject.toString());
    }
    
    private static void updateClientConfigInfo(JSONObject pJSONData)
    {
        Logger.info("ClientConfigInfoManager", "updateClientConfigInfo" + pJSONData);
        OperatorInfoManager.updateOperatorConfigInfo(pJSONData);
        QQGroupConfigInfoManager.updateQQGroupConfigInfo(pJSONData);
    }
}
