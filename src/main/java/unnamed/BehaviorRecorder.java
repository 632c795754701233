package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.mobiflow.business.pointexchange.data.UploadUserPointRecord;

import de.greenrobot.event.EventBus;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分任务行为记录：记录任务的每一步，任务完成时上传积分任务记录（业务 1055）
 */
public class BehaviorRecorder extends BaseBizManager {

	private static final String TAG = "BehaviorRecorder";
	private static BehaviorRecorder instance;
	private final RequestParamBuilder paramBuilder;

	private BehaviorRecorder(Context context) {
		super(context);
		paramBuilder = new RequestParamBuilder(context);
	}

	public static synchronized BehaviorRecorder getInstance(Context context) {
		if (instance == null) {
			instance = new BehaviorRecorder(context.getApplicationContext());
		}
		return instance;
	}

	public void recordBehavior(Class<?> from, String behaviorId, int step, TaskInfo task) {
		recordBehavior(from, behaviorId, step, task, null);
	}

	public void recordBehavior(Class<?> from, String behaviorId, int step, TaskInfo task, String code) {
		Logger.debug(TAG, "recordBehavior from " + (from == null ? null : from.getSimpleName()) + " task "
				+ behaviorId + " step " + step);
		if (task == null) {
			task = TaskRegistry.stepStacks.get(behaviorId);
		}
		if (task == null || !task.onStep(step)) {
			return;
		}
		uploadRecord(behaviorId, code);
	}

	/**
	 * 安装任务的校验码：包名加随机数
	 */
	public String getRdmCode(String pkgName) {
		return pkgName + "_" + (100000 + new Random().nextInt(900000));
	}

	private void uploadRecord(String behaviorId, String code) {
		Logger.info(TAG, "task finished: " + behaviorId);
		AccountData account = AccountManager.readAccount();
		if (account == null) {
			return;
		}
		String timeStamp = TimeUtil.getTimeStamp();
		String url = UrlBuilder.makeUrl(1055, timeStamp, "");
		BusinessInfo businessInfo = new BusinessInfo(1055, url, timeStamp, CryptoUtil.generateKey(0, timeStamp), 0, 0,
				null);
		JSONObject biz = new JSONObject();
		try {
			biz.put("taskcode", behaviorId);
			biz.putOpt("code", code);
		} catch (JSONException e) {
			Logger.error(TAG, "" + e.toString());
		}
		JSONObject base = paramBuilder.buildBaseElement("", account.getUserId(), account.getSid());
		BaseRequest request = new BaseRequest(null, businessInfo, this,
				RequestParamBuilder.buildParameter(base, biz).toString());
		int result = dispatchRequest(request);
		if (result != 0) {
			onRequestError(request, new BizResult(result, null));
		}
	}

	@Override
	protected int dispatchRequest(BaseRequest reqData) {
		if (!AccountManager.isLoggedIn()) {
			return -8;
		}
		if (!NetworkUtil.getInstance(context).isNetworkAvailable()) {
			return -2;
		}
		return executeRequest(this, reqData);
	}

	@Override
	public void onRequestFinished(BaseRequest reqData, BizResult rstData) {
		super.onRequestFinished(reqData, rstData);
		if (rstData == null || rstData.getErrorCode() != 0 || TextUtils.isEmpty((String) rstData.getBizRstData())) {
			return;
		}
		try {
			JSONObject json = new JSONObject((String) rstData.getBizRstData());
			JSONObject biz = json.optJSONObject("biz");
			UploadUserPointRecord record = new UploadUserPointRecord(json.optString("retcode"), json.optString("desc"),
					biz == null ? 0 : biz.optInt("getpoints"), biz == null ? null : biz.optString("taskname"),
					biz == null ? null : biz.optString("popup"), biz == null ? null : biz.optString("taskcode"));
			Logger.info(TAG, "upload point record: " + record);
			if (record.getGetpoints() > 0) {
				CreditWebHelper.setNeedsRefresh(true);
				if ("1".equals(record.getPopup())) {
					ToastUtil.show(context, "完成任务“" + record.getTaskname() + "”，获得" + record.getGetpoints() + "积分");
				}
			}
			EventBus.getDefault().post(new BehaviorEvent(record));
		} catch (JSONException e) {
			Logger.error(TAG, "" + e.toString());
		}
	}

	@Override
	public void onRequestError(BaseRequest reqData, BizResult rstData) {
		Logger.error(TAG, "上传积分任务纪录失败：" + (rstData == null ? null : rstData.getErrorCode()));
	}

	/**
	 * 积分任务记录上传后发出
	 */
	public static class BehaviorEvent {

		public final UploadUserPointRecord record;

		public BehaviorEvent(UploadUserPointRecord record) {
			this.record = record;
		}
	}
}
