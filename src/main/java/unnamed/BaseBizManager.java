/*
 * Sends business requests through the shared RequestDispatcher and checks each finished response
 * for a server return code that requires a logoff dialog. executeRequest attaches the listener
 * before dispatching. onRequestFinished parses the result body as JSON only when the request
 * header code is 0. A static timestamp, shared by every instance, throttles the dialog. Subclasses
 * supply dispatchRequest.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.iflytek.blc.util.StringUtil;
import com.iflytek.mobiflow.dialog.LogoffDialogActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务接口封装
 * 
 */
public abstract class BaseBizManager extends BaseRequestManager {

	/**
	 * Used both to look up the dispatcher and to start the dialog activity.
	 */
	protected Context	context;

	/** 上次弹出蹦线框的时间戳 */
	private static long	lastLogoffTime			= 0;

	public BaseBizManager(Context context) {
		this.context = context;
	}

	public int executeRequest(ResponseListener responseListener, BaseRequest reqData) {
		Logger.info("AbsBizManager", "请求参数为：" + reqData.toString());
		reqData.setListener(responseListener);
		// The listener is set before dispatch so the dispatcher can call back on it; the
		// dispatcher's return value is passed through unchanged.
		return RequestDispatcher.getInstance(context).dispatch(reqData);
	}

	@Override
	protected abstract int dispatchRequest(BaseRequest reqData);

	@Override
	public void onRequestFinished(BaseRequest reqData, BizResult rstData) {
		if (reqData == null) {
			Logger.error("AbsBizManager", "请求数据为空");
			return;
		}
		if (reqData.getHeader().getCode() == 0) {
			try {
				// A body that is not valid JSON raises JSONException, which is logged, and no
				// dialog is shown.
				JSONObject jsonObj = new JSONObject((String) rstData.getBizRstData());
				String retCode = jsonObj.optString("retcode");
				// optString returns an empty string when "retcode" is absent, so a missing code
				// never matches "100011".
				if (!StringUtil.isEmpty(retCode) && retCode.equals("100011")) {
					handleLogoffRequired(reqData, rstData);
				}
			} catch (JSONException e) {
				Logger.error("AbsBizManager", "" + e.toString());
			}
		}
	}

	/**
	 * 处理需要下线的情况
	 * 
	 * @param reqData
	 * @param rstData
	 */
	public void handleLogoffRequired(BaseRequest reqData, BizResult rstData) {
		if (!AccountManager.isLoggedIn()) {
			return;
		}
		// 请求账号类型为1时不弹框
		if (reqData != null && reqData.getAccount() != null && reqData.getAccount().getType() == 1) {
			return;
		}
		// 弹出下线提示
		showLogoffDialog(context);
	}

	private static void showLogoffDialog(Context context) {
		long newTime = System.currentTimeMillis();
		// Example: if lastLogoffTime is 1000 and newTime is 1400, the difference is 400, which is
		// not over 500, so nothing is shown and the timestamp stays at 1000.
		if (newTime - lastLogoffTime > 500) {
			Intent intent = new Intent(context, LogoffDialogActivity.class);
			// NEW_TASK lets a non-Activity context start the activity; SINGLE_TOP reuses the
			// dialog if it is already on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			lastLogoffTime = newTime;
		}
	}

}
