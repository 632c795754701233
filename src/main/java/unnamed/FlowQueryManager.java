/*
 * Sends data-usage queries for the logged-in main account or a sub account and turns the server's
 * JSON reply into EventBus events. queryFlow and querySubFlow build a FlowRequest with source type
 * 0 or 1 and pass it to dispatchRequest, which checks login, network and a 10-second throttle
 * before executing. Any non-zero code from dispatchRequest goes to onRequestError. A completed
 * reply reaches onRequestFinished, which parses it with parseFlowResult, converts it with
 * buildQueryData, and posts a QueryFlowEvent for source 0 or a QueryFlowResultEvent otherwise. The
 * singleton keeps the time of the last main-account dispatch for the throttle.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.text.TextUtils;

import com.iflytek.blc.util.StringUtil;
import com.iflytek.business.account.data.AccountData;
import com.iflytek.business.flow.data.QueryFlowData;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyNightModeFlow;
import com.iflytek.guardstationlib.httpbiz.data.resultdata.FlowResultData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流量查询接口类
 */
public class FlowQueryManager extends BaseBizManager {
	/**
	 * Created on the first getInstance call; the context from that call is the one given to
	 * BaseBizManager and RequestParamBuilder.
	 */
	private static FlowQueryManager instance;
	private final RequestParamBuilder paramBuilder;
	/**
	 * Time in milliseconds of the latest main-account dispatch, whether allowed or refused; the
	 * initial 0 lets the first request through.
	 */
	private long lastRequestTime = 0;

	private FlowQueryManager(Context context) {
		super(context);
		this.paramBuilder = new RequestParamBuilder(context);
	}

	public static FlowQueryManager getInstance(Context context) {
		if (instance == null) {
			instance = new FlowQueryManager(context);
		}
		return instance;
	}

	/**
	 * 查询主账户套内剩余流量
	 *
	 * @param operationType 操作类型
	 * @param foreBackType  前后台类型
	 */
	public boolean queryFlow(int operationType, int foreBackType) {
		// Source type 0 marks a main-account query; only this type is throttled, and the result
		// handlers post QueryFlowEvent for it.
		FlowRequest request = this.buildMainRequest(0, operationType, foreBackType);
		int resultCode = this.dispatchRequest(request);
		boolean sent = true;
		// Every non-zero code, including the local -1, -2, -8 and -10, becomes a failure event
		// with no result data, and the caller gets false.
		if (resultCode != 0) {
			BizResult serverResult = new BizResult(resultCode, null);
			this.onRequestError(request, serverResult);
			sent = false;
		}

		return sent;
	}

	/**
	 * 查询子账户套内剩余流量
	 *
	 * @param operationType 操作类型
	 * @param foreBackType  前后台类型
	 * @param subAccount    子账户信息
	 */
	public boolean querySubFlow(int operationType, int foreBackType, AccountData subAccount) {
		// Source type 1 skips the throttle and routes results to QueryFlowResultEvent; the sub
		// account becomes the request's account.
		FlowRequest request = this.buildSubRequest(1, operationType, foreBackType, subAccount);
		int resultCode = this.dispatchRequest(request);
		boolean sent = true;
		if (resultCode != 0) {
			BizResult serverResult = new BizResult(resultCode, null);
			this.onRequestError(request, serverResult);
			sent = false;
		}

		return sent;
	}

	/**
	 * Returns null for null, empty or non-numeric text, so a missing field and a malformed field
	 * are treated alike.
	 */
	private Double parseNumber(String value) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}

		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {

		}
		return null;
	}

	private QueryFlowData buildQueryData(FlowRequest request, FlowResultData data) {
		Double totalFlow = parseNumber(data.getTotalFlow());
		Double usedFlow = parseNumber(data.getUsedFlow());
		// If totalflow is absent or unparseable, the total is rebuilt as left plus used: left
		// "300" and used "200" give 500.0. If either of those is missing too, the total stays
		// null.
		if (null == totalFlow) {
			Double leftFlow = parseNumber(data.getLeftFlow());
			if (null != leftFlow && null != usedFlow) {
				totalFlow = leftFlow + usedFlow;
			}
		}

		Double outUsedFlow = null;
		// The literal "-1" in outusedflow means no value and leaves outUsedFlow null, as an empty
		// or non-numeric string does.
		if (null != data.getOutusedflow() && !data.getOutusedflow().equalsIgnoreCase("-1")) {
			outUsedFlow = parseNumber(data.getOutusedflow());
		}

		String userOperator = "";
		String nickName = "";
		String userId = "";
		// 预约次月流量包数据
		List<PreMonthFlowItem> preMonthFlowDataList = data.getPreMonthFlowDataList();
		// For a main query the operator comes from AccountManager; for a sub query it is looked up
		// by the sub account's user id. A null account leaves operator, nick name and user id as
		// empty strings.
		if(request.getOperationInfo().getSourceType() == 0 ){
			AccountData mainAccount = request.getAccount();
			if(null != mainAccount){
				userOperator = AccountManager.getUserOperator();
				nickName = mainAccount.getNickName();
				userId = mainAccount.getUserId();
			}else{
				Logger.error("FlowQueryBizManager", "getWalletQueryData:主账号信息为空");
			}
		}else{
			AccountData account = request.getAccount();
			if(null != account){
				userOperator = OperatorLookup.getOperatorByUserId(account.getUserId());
				nickName = account.getNickName();
				userId = account.getUserId();
			}else{
				Logger.error("FlowQueryBizManager", "getWalletQueryData:主账号信息为空");
			}
		}
		return new QueryFlowData(userOperator, nickName, userId, totalFlow, usedFlow, outUsedFlow, preMonthFlowDataList);
	}

	@Override
	public void onRequestFinished(BaseRequest requestData, BizResult serverResult) {
		super.onRequestFinished(requestData, serverResult);
		// super runs first; a null request, operation info or result stops the method there.
		if (null != requestData && null != requestData.getOperationInfo() && null != serverResult) {
			int bizTag = requestData.getBusinessInfo().getBizTag();
			// Only tag 1002, which both request builders use, is handled; any other tag is logged
			// and dropped without an event.
			if (bizTag != 1002) {
				Logger.error("FlowQueryBizManager", "返回了错误接口结果！bizTag = " + bizTag);
				return;
			}

			FlowResultData flowResult = parseFlowResult(serverResult);
			// An empty or unparseable body posts no event at all, so listeners get neither success
			// nor failure for this request.
			if (null == flowResult) {
				Logger.error("FlowQueryBizManager", "filterResult error！ 服务端结果解析错误");
				return;
			}

			FlowRequest flowRequest = (FlowRequest) requestData;
			QueryFlowData flowData = buildQueryData(flowRequest, flowResult);
			// The server retcode goes into the event as an int; a missing or non-numeric retcode
			// becomes -1.
			int iRetCode = -1;
			try {
				iRetCode = Integer.parseInt(flowResult.getRetCode());
			} catch (NumberFormatException e) {

			}

			// Uses the same source-type split as onRequestError, so success and failure for one
			// query reach the same event type.
			if (flowRequest.getOperationInfo().getSourceType() == 0) {
				EventBus.getDefault().post(new QueryFlowEvent(bizTag, iRetCode, flowResult.getDesc(), flowData));
			} else {
				EventBus.getDefault().post(new QueryFlowResultEvent(bizTag, iRetCode, flowResult.getDesc(), flowData));
			}
			// The night-mode part goes out after the flow result, as TelephonyFlowManager does.
			if (null != flowResult.getTelephonyNightModeFlow()) {
				// The night-mode object is posted as it is, so subscribers receive it by its own
				// type.
				EventBus.getDefault().post(flowResult.getTelephonyNightModeFlow());
			}
		}
	}

	@Override
	public void onRequestError(BaseRequest requestData, BizResult serverResult) {
		if (null != requestData && null != requestData.getOperationInfo()) {
			int bizTag = requestData.getBusinessInfo().getBizTag();

			// A failure with another tag, or for a request that is not a BizRequest, is logged and
			// dropped.
			if (bizTag != 1002
					|| !(requestData instanceof BizRequest)) {
				Logger.error("FlowQueryBizManager", "返回了错误接口结果！bizTag = " + bizTag);
				return;
			}

			FlowRequest flowRequest = (FlowRequest) requestData;
			// Failure events carry the error code, its text from ErrorMessages and null data,
			// split by source type the same way as successes.
			if (requestData.getOperationInfo().getSourceType() == 0) {
				EventBus.getDefault().post(new QueryFlowEvent(bizTag, serverResult.getErrorCode(), ErrorMessages.getMessage(serverResult.getErrorCode()), null));
			} else {
				EventBus.getDefault().post(new QueryFlowResultEvent(bizTag, serverResult.getErrorCode(), ErrorMessages.getMessage(serverResult.getErrorCode()), null));
			}
		}
	}

	/**
	 * Throttles main-account requests only: one arriving 10 seconds or less after the previous one
	 * is refused. The timestamp is updated even on refusal. With calls at T, T+5 s and T+14 s, the
	 * second is refused (a 5 s gap), and so is the third (a 9 s gap from the refused call).
	 */
	private boolean isRequestAllowed(BaseRequest requestData) {
		long currentTime = System.currentTimeMillis();
		boolean isValid = true;
		if (null != requestData && null != requestData.getOperationInfo() && requestData.getOperationInfo().getSourceType() == 0) {
			if (currentTime - this.lastRequestTime <= 10000) {
				isValid = false;
			}
			this.lastRequestTime = currentTime;
		}

		return isValid;
	}

	/**
	 * Both the URL and the CryptoUtil key come from the same timestamp. With no stored account,
	 * reqData stays null, but the request is still returned.
	 */
	private FlowRequest buildMainRequest(int sourceType, int operationType, int foreBackType) {
		Logger.debug("FlowQueryBizManager", "getMainRequestData");
		String requestTime = TimeUtil.getTimeStamp();
		OperationInfo operationInfo = new OperationInfo(operationType, foreBackType, sourceType);
		String url = UrlBuilder.makeUrl(1002, requestTime, AppInfo2.getInstance(this.context).getServerId());
		byte[] requestSecretKey = CryptoUtil.generateKey(0, requestTime);
		BusinessInfo businessInfo = new BusinessInfo(1002, url, requestTime, requestSecretKey, 0, 0, null);
		String reqData = null;
		AccountData mainAccount = AccountManager.readAccount();
		if (null != mainAccount) {
			// Operation type 1 sets the biz element's request-main flag. The main query passes an
			// empty string where the sub query passes the sub account's user id.
			boolean isRequestMain = operationInfo.getOperationType() == 1;
			JSONObject baseElement = this.paramBuilder.buildBaseElement("", mainAccount.getUserId(), mainAccount.getSid());
			JSONObject bizElement = this.paramBuilder.buildBizElement("", isRequestMain);
			reqData = RequestParamBuilder.buildParameter(baseElement, bizElement).toString();
		}
		return new FlowRequest(operationInfo, businessInfo, this, reqData, mainAccount);
	}

	/**
	 * The base element still identifies the main account while the biz element names the sub
	 * account. reqData is null unless both accounts exist, and the request carries subAccount so
	 * that buildQueryData reads its details.
	 */
	private FlowRequest buildSubRequest(int sourceType, int operationType, int foreBackType, AccountData subAccount) {
		Logger.debug("FlowQueryBizManager", "getSubRequestData");
		String requestTime = TimeUtil.getTimeStamp();
		OperationInfo operationInfo = new OperationInfo(operationType, foreBackType, sourceType);
		String url = UrlBuilder.makeUrl(1002, requestTime, AppInfo2.getInstance(this.context).getServerId());
		byte[] requestSecretKey = CryptoUtil.generateKey(0, requestTime);
		BusinessInfo businessInfo = new BusinessInfo(1002, url, requestTime, requestSecretKey, 0, 0, null);
		String reqData = null;
		AccountData mainAccount = AccountManager.readAccount();
		if (null != mainAccount && null != subAccount) {
			boolean isRequestMain = operationInfo.getOperationType() == 1;
			JSONObject baseElement = this.paramBuilder.buildBaseElement("", mainAccount.getUserId(), mainAccount.getSid());
			JSONObject bizElement = this.paramBuilder.buildBizElement(subAccount.getUserId(), isRequestMain);
			reqData = RequestParamBuilder.buildParameter(baseElement, bizElement).toString();
		}
		return new FlowRequest(operationInfo, businessInfo, this, reqData, subAccount);
	}

	/**
	 * Returns null, not an empty list, for a null or empty array and whenever an element fails to
	 * parse, so one bad entry drops the whole list. Missing fields become empty strings through
	 * optString.
	 */
	private List<PreMonthFlowItem> parsePreMonthFlows(JSONArray obj) {
		List<PreMonthFlowItem> result;
		if (obj != null && obj.length() != 0) {
			result = new ArrayList();

			try {
				for (int j = 0; j < obj.length(); ++j) {
					JSONObject info = obj.getJSONObject(j);
					if (info != null) {
						Logger.debug("FlowQueryBizManager", "getPreMonthDataList: " + info.toString());
						String totalFlow = info.optString("totalflow");
						String usedFlow = info.optString("usedflow");
						String leftFlow = info.optString("leftflow");
						String resourceName = info.optString("resourcename");
						String type = info.optString("type");
						PreMonthFlowItem preMonthFlowData = new PreMonthFlowItem(totalFlow, usedFlow, leftFlow, resourceName, type);
						result.add(preMonthFlowData);
					}
				}
			} catch (JSONException e) {
				Logger.error("FlowQueryBizManager", "getPreMonthDataList:JSONException :" + e);
				result = null;
			}
		} else {
			result = null;
			Logger.debug("FlowQueryBizManager", "getPreMonthDataList: jsonArray is null");
		}

		return result;
	}

	@Override
	protected int dispatchRequest(BaseRequest requestData) {
		// Checks run in a fixed order and the first failure sets the code: null request -1, not
		// logged in -8, no network -2, throttled -10. Only a request that passes all four reaches
		// executeRequest, whose code is returned unchanged.
		int resultCode = -1;
		if (requestData == null) {
			Logger.error("FlowQueryBizManager", "请求数据不能为空");
		} else if (!AccountManager.isLoggedIn()) {
			Logger.error("FlowQueryBizManager", "账户未登陆");
			resultCode = -8;
		} else if (!NetworkUtil.getInstance(this.context).isNetworkAvailable()) {
			Logger.error("FlowQueryBizManager", "网络未连接");
			resultCode = -2;
		} else if (this.isRequestAllowed(requestData)) {
			resultCode = this.executeRequest(this, requestData);
		} else {
			Logger.warn("FlowQueryBizManager", "请求间隔小于10s，不能请求，请稍后！");
			resultCode = -10;
		}

		return resultCode;
	}

	/**
	 * Returns null for an empty body or invalid JSON. A reply without a biz object still yields a
	 * result that holds only retcode and desc.
	 */
	protected FlowResultData parseFlowResult(BizResult serverResult) {
		String bizRstData = (String) serverResult.getBizRstData();
		if (StringUtil.isEmpty(bizRstData)) {
			return null;
		}

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(bizRstData);
		} catch (JSONException e) {
			Logger.error("FlowQueryBizManager", e.toString() + "");
		}

		if (null != jsonObject) {
			Logger.debug("FlowQueryBizManager", "返回结果json :" + jsonObject.toString());
			String retcode = jsonObject.optString("retcode");
			String desc = jsonObject.optString("desc");
			JSONObject biz = jsonObject.optJSONObject("biz");
			FlowResultData res = new FlowResultData();
			res.setRetCode(retcode);
			res.setDesc(desc);
			if (null != biz) {
				res.setLeftFlow(biz.optString("leftflow"));
				res.setUsedFlow(biz.optString("usedflow"));
				res.setTotalFlow(biz.optString("totalflow"));
				res.setOutusedflow(biz.optString("outusedflow"));
				// Night-mode figures stay as strings and are attached only when nightflowinfo is
				// present.
				JSONObject nightflowinfo = biz.optJSONObject("nightflowinfo");
				JSONArray premonthflowInfoArray = biz.optJSONArray("premonthflow");
				res.setPreMonthFlowDataList(parsePreMonthFlows(premonthflowInfoArray));
				if(null != nightflowinfo){ //夜间流量
					TelephonyNightModeFlow nightModeFlow = new TelephonyNightModeFlow();

					String hasNight = nightflowinfo.optString("hasnight");
					String userLeftFlow = nightflowinfo.optString("leftflow");
					String userTotalFlow = nightflowinfo.optString("totalflow");
					String userUsedFlow = nightflowinfo.optString("usedflow");
					nightModeFlow.setHasnight(hasNight);
					nightModeFlow.setLeftFlow(userLeftFlow);
					nightModeFlow.setTotalFlow(userTotalFlow);
					nightModeFlow.setUsedFlow(userUsedFlow);
					res.setTelephonyNightModeFlow(nightModeFlow);
				}
			}

			return res;
		} else {
			return null;
		}
	}
}
