/*
 * A lazily created singleton that issues telephony queries through the inherited client and turns
 * their asynchronous results into EventBus posts. Request methods first check login and network.
 * When a check fails, they post a failure under the same code the matching result handler uses, so
 * subscribers treat both paths alike. dispatchResult routes each result code to a handler. The
 * handler posts the data's description on success, -1 when data is null, and the server's result
 * code otherwise. Flow orders store the account under the returned request id in the inherited
 * accounts map, and sendFlowResult reads it and removes it.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.business.flow.data.QueryFlowData;
import com.iflytek.guardstationlib.boss.cmcc.data.OperatorInfoConfigListData;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyData;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyFlow;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyJsonFormatData;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyNightModeFlow;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonyQueryCampaign;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class TelephonyFlowManager extends AbstractTelephonyService {
	private static TelephonyFlowManager	mTelephonyFlowManager	= null;
	/**
	 * Request id to activity id, copied onto campaign results in onRedPacketActivityResult; an
	 * absent key gives null.
	 */
	private Map<Long, String>			actIds					= new HashMap<Long, String>();

	private TelephonyFlowManager(Context context) {
		super(context);
	}

	public static TelephonyFlowManager getInstance(Context context) {
		// Only the first caller's context is kept; contexts passed to later calls are ignored.
		if (mTelephonyFlowManager == null) {
			mTelephonyFlowManager = new TelephonyFlowManager(context);
		}
		return mTelephonyFlowManager;
	}

	public void queryFlow(Context context, AccountData account, String brand, String operator) {
		// Delegates to the inherited querySmsInfo with the fixed string "1" as its type argument.
		querySmsInfo(context, account, "1", brand, operator);

	}

	/**
	 * 根据输入的账户信息，发送流量查询指令
	 * 
	 * @param masterAccount
	 *            主账户
	 * @param msgcontent
	 *            短信内容
	 * @param reqphone
	 *            请求方手机号
	 * @param respphone
	 *            响应方手机号
	 */
	public void requestFlowOrder(Context context, AccountData masterAccount, String msgcontent, String reqphone,
			String respphone) {
		// Failure is posted under 1021, the same code onFlowContentResult uses, so one subscriber
		// handles both pre-send and response failures.
		if (!AccountManager.isLoggedIn() || masterAccount == null) {
			BaseResult<TelephonyData> orderResult = new BaseResult<TelephonyData>(1021, -1, "账号未登录", null);
			EventBus.getDefault().post(orderResult);
			return;
		}

		if (NetworkUtil.getInstance(context).isNetworkAvailable()) {

			// The returned id is what the response carries back as its request id.
			long requestID = client.sendFlowOrder("", masterAccount.getUserId(), masterAccount.getSid(), msgcontent,
					reqphone, respphone);

			// Without this entry, sendFlowResult cannot find the account and posts no flow result.
			accounts.put(requestID, masterAccount);
			// The state event 6 marks a sent order; 5 is posted below when the network is down.
			EventBus.getDefault().post(new QueryStateEvent(6));
		} else {
			BaseResult<TelephonyData> orderResult = new BaseResult<TelephonyData>(1021, -1, "网络未连接", null);
			EventBus.getDefault().post(orderResult);
			EventBus.getDefault().post(new QueryStateEvent(5));
		}
	}

	/**
	 * 查询夜间模式时间.
	 * 
	 * @param context
	 */
	public void queryNightModeTime(Context context) {
		if (NetworkUtil.getInstance(context).isNetworkAvailable()) {
			// All three arguments are empty strings, so no account data is sent.
			client.fetchNightModeTime("", "", "");
		} else {
			// Uses -2 as the error code, unlike the -1 posted by the other offline branches.
			EventBus.getDefault().post(new BaseResult<TelephonyJsonFormatData>(1062, -2, "网络未连接", null));
		}
	}

	/**
	 * 查询用户积分.
	 */
	public void queryUserPoints(Context context, AccountData masterAccount) {
		// Login is checked before network, so a logged-out user gets "not logged in" even while
		// offline.
		if (AccountManager.isLoggedIn() && masterAccount != null) {
			if (NetworkUtil.getInstance(context).isNetworkAvailable()) {
				client.queryUserPoints("", masterAccount.getUserId(), masterAccount.getSid());
			} else {
				EventBus.getDefault().post(new PointQueryResult(1054, -1, "网络未连接", null));
			}
		} else {
			EventBus.getDefault().post(new PointQueryResult(1054, -1, "账号未登录", null));
		}
	}

	/**
	 * 查询积分商城地址.
	 */
	public void queryFeeContent(Context context, AccountData masterAccount) {
		// Same login-then-network order as queryUserPoints, reported under 1056.
		if (AccountManager.isLoggedIn() && masterAccount != null) {
			if (NetworkUtil.getInstance(context).isNetworkAvailable()) {
				client.fetchFeeContent("", masterAccount.getUserId(), masterAccount.getSid());
			} else {
				EventBus.getDefault().post(new PointQueryResult(1056, -1, "网络未连接", null));
			}
		} else {
			EventBus.getDefault().post(new PointQueryResult(1056, -1, "账号未登录", null));
		}
	}

	/**
	 * 查询积分兑换任务.
	 */
	public void queryExchangeTask(Context context, AccountData masterAccount) {
		// Same login-then-network order as queryUserPoints, reported under 1057.
		if (AccountManager.isLoggedIn() && masterAccount != null) {
			if (NetworkUtil.getInstance(context).isNetworkAvailable()) {
				client.fetchExchangeTask("", masterAccount.getUserId(), masterAccount.getSid());
			} else {
				EventBus.getDefault().post(new PointQueryResult(1057, -1, "网络未连接", null));
			}
		} else {
			EventBus.getDefault().post(new PointQueryResult(1057, -1, "账号未登录", null));
		}
	}

	@Override
	protected void dispatchResult(int code, int result, TelephonyData data) {
		// The base class handles the result first. Codes not listed below get only that base
		// handling.
		super.dispatchResult(code, result, data);
		switch (code) {
		case 1038:
			onRedPacketActivityResult(result, data);
			break;

		case 1002:
			onFlowQueryResult(result, data);
			break;

		case 1021:
			onFlowContentResult(result, data);
			break;

		case 1044: {
			onOperatorConfigResult(result, data);
			break;
		}
		case 1034: {
			onFlowWhitelistResult(result, data);
			break;
		}
		case 1062: {
			onNightModeTimeResult(result, data);
			break;
		}
		case 1063: {
			notifyNightModeFlagUpload(result, data);
			break;
		}
		case 1064: {
			notifyNightModeFlag(result, data);
			break;
		}

		case 1054: {
			notifyUserPoints(result, data);
			break;
		}
		case 1055: {
			notifyTaskRecordUpload(result, data);
			break;
		}
		case 1056: {
			notifyFeeContent(result, data);
			break;
		}
		case 1057: {
			notifyExchangeTask(result, data);
			break;
		}
		}

	}

	/**
	 * Like the other notify handlers: success posts the description and data, and the cast
	 * requires data to be a TelephonyJsonFormatData.
	 */
	private void notifyTaskRecordUpload(int result, TelephonyData data) {
		if (result == 0) {
			if (data != null) {
				PointQueryResult queryResult = new PointQueryResult(1055,
						0, data.getDesc(), (TelephonyJsonFormatData) data);
				EventBus.getDefault().post(queryResult);
			} else {
				PointQueryResult queryResult = new PointQueryResult(1055,
						-1, "上传积分任务纪录失败", null);
				EventBus.getDefault().post(queryResult);
			}
		} else {
			PointQueryResult queryResult = new PointQueryResult(1055, result,
					"上传积分任务纪录失败", null);
			EventBus.getDefault().post(queryResult);
		}
	}

	/**
	 * Same three-way outcome as notifyTaskRecordUpload, posted under 1057.
	 */
	private void notifyExchangeTask(int result, TelephonyData data) {
		if (result == 0) {
			if (data != null) {
				PointQueryResult queryResult = new PointQueryResult(1057,
						0, data.getDesc(), (TelephonyJsonFormatData) data);
				EventBus.getDefault().post(queryResult);
			} else {
				PointQueryResult queryResult = new PointQueryResult(1057,
						-1, "获取积分兑换任务失败", null);
				EventBus.getDefault().post(queryResult);
			}
		} else {
			PointQueryResult queryResult = new PointQueryResult(1057, result,
					"获取积分兑换任务失败", null);
			EventBus.getDefault().post(queryResult);
		}
	}

	/**
	 * Same three-way outcome as notifyTaskRecordUpload, posted under 1056.
	 */
	private void notifyFeeContent(int result, TelephonyData data) {
		if (result == 0) {
			if (data != null) {
				PointQueryResult queryResult = new PointQueryResult(1056,
						0, data.getDesc(), (TelephonyJsonFormatData) data);
				EventBus.getDefault().post(queryResult);
			} else {
				PointQueryResult queryResult = new PointQueryResult(1056,
						-1, "获取积分商城地址失败", null);
				EventBus.getDefault().post(queryResult);
			}
		} else {
			PointQueryResult queryResult = new PointQueryResult(1056, result,
					"获取积分商城地址失败", null);
			EventBus.getDefault().post(queryResult);
		}
	}

	/**
	 * Same three-way outcome as notifyTaskRecordUpload, posted under 1054.
	 */
	private void notifyUserPoints(int result, TelephonyData data) {
		if (result == 0) {
			if (data != null) {
				PointQueryResult queryResult = new PointQueryResult(1054,
						0, data.getDesc(), (TelephonyJsonFormatData) data);
				EventBus.getDefault().post(queryResult);
			} else {
				PointQueryResult queryResult = new PointQueryResult(1054,
						-1, "获取用户积分失败", null);
				EventBus.getDefault().post(queryResult);
			}
		} else {
			PointQueryResult queryResult = new PointQueryResult(1054, result,
					"获取用户积分失败", null);
			EventBus.getDefault().post(queryResult);
		}
	}
	
	/**
	 * Wraps the outcome in BaseResult rather than PointQueryResult, under code 1064.
	 */
	private void notifyNightModeFlag(int result, TelephonyData data) {
		if (result == 0) {
			if (data != null) {
				BaseResult<TelephonyJsonFormatData> queryResult = new BaseResult<TelephonyJsonFormatData>(1064,
						0, data.getDesc(), (TelephonyJsonFormatData) data);
				EventBus.getDefault().post(queryResult);
			} else {
				BaseResult<TelephonyJsonFormatData> queryResult = new BaseResult<TelephonyJsonFormatData>(1064,
						-1, "夜间模式标志位查询失败", null);
				EventBus.getDefault().post(queryResult);
			}
		} else {
			BaseResult<TelephonyJsonFormatData> queryResult = new BaseResult<TelephonyJsonFormatData>(1064, result,
					"夜间模式标志位查询失败", null);
			EventBus.getDefault().post(queryResult);
		}
	}
	
	/**
	 * Wraps the outcome in BaseResult under code 1063, with the same null and error branches.
	 */
	private void notifyNightModeFlagUpload(int result, TelephonyData data) {
		if (result == 0) {
			if (data != null) {
				BaseResult<TelephonyJsonFormatData> queryResult = new BaseResult<TelephonyJsonFormatData>(1063,
						0, data.getDesc(), (TelephonyJsonFormatData) data);
				EventBus.getDefault().post(queryResult);
			} else {
				BaseResult<TelephonyJsonFormatData> queryResult = new BaseResult<TelephonyJsonFormatData>(1063,
						-1, "上传夜间模式标志位失败", null);
				EventBus.getDefault().post(queryResult);
			}
		} else {
			BaseResult<TelephonyJsonFormatData> queryResult = new BaseResult<TelephonyJsonFormatData>(1063, result,
					"上传夜间模式标志位失败", null);
			EventBus.getDefault().post(queryResult);
		}
	}

	/**
	 * Night mode time results go out under 1062, matching the offline post in queryNightModeTime.
	 */
	private void onNightModeTimeResult(int result, TelephonyData data) {
		if (result == 0) {
			if (data != null) {
				BaseResult<TelephonyJsonFormatData> nightModeResult = new BaseResult<TelephonyJsonFormatData>(
						1062, 0,
						data.getDesc(), (TelephonyJsonFormatData) data);
				EventBus.getDefault().post(nightModeResult);
			} else {
				BaseResult<TelephonyJsonFormatData> nightModeResult = new BaseResult<TelephonyJsonFormatData>(
						1062, -1,
						"夜间模式时间查询失败", null);
				EventBus.getDefault().post(nightModeResult);
			}
		} else {
			BaseResult<TelephonyJsonFormatData> nightModeResult = new BaseResult<TelephonyJsonFormatData>(
					1062, result, "夜间模式时间查询失败", null);
			EventBus.getDefault().post(nightModeResult);
		}

	}

	private void onRedPacketActivityResult(int result, TelephonyData data) {
		if (result == 0) {
			if (data != null) {
				// The activity id is looked up by the response's request id before the cast. The
				// id is then set on the campaign, so subscribers receive it inside the posted
				// data.
				String actId = actIds.get(data.getRequestId());
				TelephonyQueryCampaign queryCampaign = (TelephonyQueryCampaign) data;
				queryCampaign.setmActId(actId);
				BaseResult<TelephonyQueryCampaign> serviceResult = new BaseResult<TelephonyQueryCampaign>(
						1038, 0,
						data.getDesc(), queryCampaign);

				EventBus.getDefault().post(serviceResult);
			} else {
				BaseResult<TelephonyQueryCampaign> serviceResult = new BaseResult<TelephonyQueryCampaign>(
						1038, -1,
						"获取不到红包运营活动的信息", null);
				EventBus.getDefault().post(serviceResult);
			}
		} else {
			BaseResult<TelephonyQueryCampaign> serviceResult = new BaseResult<TelephonyQueryCampaign>(
					1038, result, "获取不到红包运营活动的信息", null);
			EventBus.getDefault().post(serviceResult);
		}
	}

	/**
	 * 处理流量包白名单查询结果
	 * 
	 * @param result
	 * @param data
	 */
	private void onFlowWhitelistResult(int result, TelephonyData data) {
		if (result == 0) {
			if (data != null) {
				BaseResult<TelephonyData> serviceResult = new BaseResult<TelephonyData>(
						1034, 0, data.getDesc(), data);

				EventBus.getDefault().post(serviceResult);
			} else {
				BaseResult<TelephonyData> serviceResult = new BaseResult<TelephonyData>(
						1034, -1, "获取不到流量白名单", null);
				EventBus.getDefault().post(serviceResult);
			}
		} else {
			BaseResult<TelephonyData> serviceResult = new BaseResult<TelephonyData>(
					1034, result, "获取不到流量白名单", null);
			EventBus.getDefault().post(serviceResult);
		}
	}

	/**
	 * 处理流量查询指令的结果。
	 * 
	 * @param result
	 * @param data
	 */
	private void onFlowContentResult(int result, TelephonyData data) {
		// A result of 202003 is dropped with no event, so subscribers waiting on 1021 hear nothing
		// for it.
		if (202003 == result) {
			return;
		}

		if (result == 0) {
			// The instanceof check guards the TelephonyFlow cast inside sendFlowResult; any other
			// type is reported as a parse failure.
			if (data != null && data instanceof TelephonyFlow) {
				sendFlowResult(data);
			} else {
				BaseResult<TelephonyData> orderResult = new BaseResult<TelephonyData>(1021, -1, "流量内容解析失败", null);
				EventBus.getDefault().post(orderResult);
			}

		} else {
			BaseResult<TelephonyData> orderResult = new BaseResult<TelephonyData>(1021, result, "流量内容解析失败", null);
			EventBus.getDefault().post(orderResult);
		}
	}

	/**
	 * 流量查询结果处理.
	 * 
	 * @param result
	 * @param data
	 */
	private void onFlowQueryResult(int result, TelephonyData data) {
		if (result == 0) {
			if (data != null) {
				// Unlike onFlowContentResult, there is no type check here, so non-TelephonyFlow
				// data throws ClassCastException.
				TelephonyFlow flow = (TelephonyFlow) data;
				// The flow result is posted before the night-mode object, and the night-mode
				// object is posted raw, without a BaseResult wrapper.
				sendFlowResult(data);
				TelephonyNightModeFlow nightModeFlow = flow.getTelephonyNightModeFlow();
				if (nightModeFlow != null) {
					EventBus.getDefault().post(nightModeFlow);
				}
			} else {
				QueryFlowResult serviceResult = new QueryFlowResult(1002,
						-1, "流量查询无数据", null);
				EventBus.getDefault().post(serviceResult);
			}
		} else {
			QueryFlowResult serviceResult = new QueryFlowResult(1002, result,
					"流量查询错误", null);
			EventBus.getDefault().post(serviceResult);
		}
	}

	private void onOperatorConfigResult(int result, TelephonyData data) {
		// Only successful config lists are posted, as the raw data object; every other case posts
		// nothing.
		if (result == 0 && data != null && data instanceof OperatorInfoConfigListData) {
			EventBus.getDefault().post(data);
		}
	}

	/**
	 * 发送流量查询的结果
	 * 
	 * @param data
	 */
	private void sendFlowResult(TelephonyData data) {

		TelephonyFlow flow = (TelephonyFlow) data;
		long requestId = flow.getRequestId();
		// A missing account means no result is posted, but the id is still removed below.
		AccountData accountData = accounts.get(requestId);
		if (accountData != null) {

			Double total = parseFlowValue(flow.getTotalFlow());
			Double used = parseFlowValue(flow.getUsedFlow());
			// When the total is missing, it is rebuilt from left plus used. Example: total "",
			// left "300.5", used "200" gives total 500.5. If either part is missing, total stays
			// null.
			if (total == null) {
				Double left = parseFlowValue(flow.getLeftFlow());
				if (left != null && used != null) {
					total = left + used;
				}
			}
			
			Double outused = null;
			// The string "-1" maps to null; other values are parsed, and text that cannot be
			// parsed is also null.
			if (flow.getOutusedflow().equalsIgnoreCase("-1")) {
				outused = null;
			} else {
				outused = parseFlowValue(flow.getOutusedflow());
			}

			String operator = null;
			String mainUserId = AccountManager.getUserId();
			// The logged-in user's operator comes from AccountManager; any other user id is
			// resolved through OperatorLookup.
			if (mainUserId != null && mainUserId.equals(accountData.getUserId())) {
				operator = AccountManager.getUserOperator();
			} else {
				operator = OperatorLookup.getOperatorByUserId(accountData.getUserId());
			}
			// The last constructor argument is always null here.
			QueryFlowData queryFlowData = new QueryFlowData(operator, accountData.getNickName(),
					accountData.getUserId(), total, used, outused, null);

			QueryFlowResult serviceResult = new QueryFlowResult(1002,
					0, data.getDesc(), queryFlowData);
			EventBus.getDefault().post(serviceResult);
		}
		// Removing the entry makes each request id yield at most one flow result; a repeated
		// response finds no account.
		accounts.remove(requestId);
	}

	/**
	 * 将流量信息字符串转换为数字.
	 * 
	 * @param value
	 *            流量信息字符串
	 */
	private Double parseFlowValue(String value) {
		// Returns a boxed Double so that null can mark empty or unparsable input apart from 0.
		// Example: "12.5" gives 12.5, and "12MB" gives null.
		double flow = 0;
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		try {
			flow = Double.parseDouble(value);
			return flow;
		} catch (NumberFormatException e) {
			return null;
		}
	}

}
