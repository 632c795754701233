/*
 * Runs the account requests (automatic login, password login and sending an SMS verification code)
 * on a background executor, and reports every outcome as a BaseResult event on the default
 * EventBus. Each public method builds a BaseRequest tagged with a bizTag (-101, 101 or 106),
 * filled with device and app fields from the shared AccountDataStore, and hands it to
 * dispatchRequest. Server replies come back through onRequestFinished and request errors through
 * onRequestError. Both paths, and local dispatch failures, end in an event carrying the bizTag, so
 * subscribers can tell which request it answers.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;

import com.iflytek.mobiflow.R;
import com.iflytek.ossp.alc.common.BaseParam;
import com.iflytek.ossp.alc.common.LoginParam;
import com.iflytek.ossp.alc.common.Resppkg;
import com.iflytek.ossp.alc.common.SendVerifyParam;

import java.util.HashMap;

/**
 * 登录模块业务管理器
 *
 */
public class AccountBizManager extends BaseBizManager{

	/**
	 * Read once when the class loads; all three request types are sent to this same URL.
	 */
	private static String passportUrl = ServerUrls.getPassportUrl();
	private static AccountBizManager instance;
	private AccountDataStore accountDataStore;
	/**
	 * Created lazily on first call, so the context given first is the one kept, and later
	 * arguments are ignored.
	 */
	public static AccountBizManager getInstance(Context context) {
		if (instance == null)
			instance = new AccountBizManager(context);
		return instance;
	}
	
	private AccountBizManager(Context context) {
		super(context);
		// The source of every field that fillCommonParams copies into outgoing parameters.
		accountDataStore = AppInfo2.getInstance(context).getAccountDataStore();
	}

	@Override
	public void onRequestFinished(BaseRequest reqData, BizResult rstData) {
		Logger.info("AccountBizManager", "onResult()");

		if (reqData != null && rstData != null) {
			// The reply payload is cast to Resppkg, so every request handled here must produce
			// that type.
			Resppkg result = (Resppkg)rstData.getBizRstData();
			int bizTag = reqData.getBusinessInfo().getBizTag();

			// Status "000000" posts code 0 with the server's own description, and "100021" posts
			// -4 with the phone-error tip. Any other status goes to postResult with -1, which
			// picks the final code by bizTag.
			if(result.getStatus().equalsIgnoreCase("000000")){
				EventBus.getDefault().post(new BaseResult<Resppkg>(bizTag, 0, result.getDescinfo(), result));
			}
			else if(result.getStatus().equalsIgnoreCase("100021")){
				EventBus.getDefault().post(
						new BaseResult<Resppkg>(bizTag, -4,
								context.getString(R.string.login_phone_error_tips), result));
			}
			else{
				postResult(bizTag, result, -1);
			}

			// Logging happens after the event is posted, so subscribers are not delayed by it.
			logResponse(reqData.getBusinessInfo().getUrl(), (BaseParam)reqData.getParam(), result);

		}
	}


	@Override
	public void onRequestError(BaseRequest reqData, BizResult rstData) {
		Logger.info("AccountBizManager", "onError()");
		if (reqData != null && rstData != null) {
			// No reply body exists here, so postResult gets null; an error code of -2 selects the
			// no-network message.
			postResult(reqData.getBusinessInfo().getBizTag(), null, rstData.getErrorCode());
		}
	}

	@Override
	protected int dispatchRequest(BaseRequest requestData) {
		// Returns -1 for a null request and -2 when offline; otherwise it returns whatever
		// executeRequest reports, where 0 means the request was sent.
		int errorCode = 0;

		if(requestData == null){
			Logger.error("AccountBizManager", "请求数据不能为空");
			errorCode = -1;
		}
		else if (!NetworkUtil.getInstance(context).isNetworkConnected()) {
			Logger.error("AccountBizManager", "网络未连接");
			errorCode = -2;
		}else {
			errorCode = executeRequest(this, requestData);
		}

		return errorCode;
	}

	public void autoLogin(final String username){
		Logger.debug("AccountBizManager", "autoLoginAsyn");
		WorkTask task = new WorkTask() {
			@Override
			protected void doWork() {
				Logger.debug("AccountBizManager", "autoLoginAsyn.execute");

				BaseRequest requestData = buildAutoLoginRequest(username);
				int errorCode = dispatchRequest(requestData);

				// A non-zero dispatch code is routed through onRequestError, so subscribers get a
				// BaseResult event whether or not the request was sent.
				if (errorCode != 0) {
					onRequestError(requestData, new BizResult(errorCode, null));
				}
			}
		};
		// The method returns at once; building, sending and any error callback all run on the
		// executor thread.
		TaskExecutor.executor.execute(task);
	}

	/**
	 * 异步获取短信验证码
	 */
	public void sendVerifyCode(final String userName,final char flowNo){
		Logger.debug("AccountBizManager", "sendVerifyCodeAsyn");
		WorkTask task = new WorkTask() {
			@Override
			protected void doWork() {
				Logger.debug("AccountBizManager", "sendVerifyCodeAsyn.execute");

				// flowNo is passed unchanged into the SendVerifyParam.
				BaseRequest requestData = buildSendVerifyRequest(userName,flowNo);
				int errorCode = dispatchRequest(requestData);

				if (errorCode != 0) {
					onRequestError(requestData, new BizResult(errorCode, null));
				}
			}
		};
		TaskExecutor.executor.execute(task);
	}
	public void login(final String username, final String password){
		Logger.debug("AccountBizManager", "loginAsyn");
		WorkTask task = new WorkTask() {
			@Override
			protected void doWork() {
				Logger.debug("AccountBizManager", "loginAsyn.execute");

				BaseRequest requestData = buildLoginRequest(username,password);
				int errorCode = dispatchRequest(requestData);

				if (errorCode != 0) {
					onRequestError(requestData, new BizResult(errorCode, null));
				}
			}
		};
		TaskExecutor.executor.execute(task);
	}
	private BaseRequest buildSendVerifyRequest(final String username,final char flowNo){
		Logger.debug("AccountBizManager", "getSendVerifyData");
		HashMap<String, Object> extraInfo = new HashMap<String, Object>();
		// The ALC_REQUEST extra repeats the bizTag given as BusinessInfo's first argument; the
		// login builders follow the same pattern with 101 and -101.
		extraInfo.put("ALC_REQUEST", 106);
		BusinessInfo bizInfo = new BusinessInfo(106, passportUrl, null, null, 2, 1, extraInfo);

		return new BaseRequest(null, bizInfo, this, buildSendVerifyParam(username,flowNo));
	}
	private BaseRequest buildLoginRequest(final String username,final String password){
		Logger.debug("AccountBizManager", "getLoginData");
		HashMap<String, Object> extraInfo = new HashMap<String, Object>();
		extraInfo.put("ALC_REQUEST", 101);
		BusinessInfo bizInfo = new BusinessInfo(101, passportUrl, null, null, 2, 1, extraInfo);
		return new BaseRequest(null, bizInfo, this, buildLoginParam(username,password));
	}
	private BaseRequest buildAutoLoginRequest(final String username){
		Logger.debug("AccountBizManager", "getAutoLoginData");
		HashMap<String, Object> extraInfo = new HashMap<String, Object>();
		extraInfo.put("ALC_REQUEST", -101);

		BusinessInfo bizInfo = new BusinessInfo(-101, passportUrl, null, null, 2, 1, extraInfo);

		return new BaseRequest(null, bizInfo, this, buildAutoLoginParam(username));
	}
	private BaseParam buildAutoLoginParam(final String username){
		LoginParam param = new LoginParam();
		fillCommonParams(param);
		param.setUserName(username);
		// Auto login sets mode '4' and sends no code, while password login uses mode '1' with the
		// password as code. Both use regFrom '2'.
		param.setRegFrom('2');
		param.setMode('4');
		return param;
	}
	private BaseParam buildLoginParam(final String username, final String password) {
		LoginParam param = new LoginParam();

		fillCommonParams(param);
		param.setUserName(username);
		param.setCode(password);
		param.setRegFrom('2');
		param.setMode('1');

		return param;
	}

	private BaseParam buildSendVerifyParam(final String username,final char flowNo) {
		SendVerifyParam param = new SendVerifyParam();
		fillCommonParams(param);
		param.setUserName(username);
		param.setFlowNo(flowNo);
		return param;
	}
	private void fillCommonParams(BaseParam param){

		String aid=accountDataStore.getAid();
		// getAp() returns an object that is turned into text, unlike the other fields, which are
		// already strings.
		String ap=accountDataStore.getAp().toString();
		String df=accountDataStore.getDownloadFromId();
		String osid=accountDataStore.getOsid();
		String ua=accountDataStore.getUserAgent();
		String version=accountDataStore.getVersion();

		String imei=accountDataStore.getImei();
		String imsi=accountDataStore.getImsi();
		String caller=accountDataStore.getCaller();
		String uid=accountDataStore.getUid();

		param.setAid(aid);
		param.setAp(ap);
		param.setDf(df);
		param.setOsid(osid);
		param.setUa(ua);
		param.setVersion(version);
		param.setImei(imei);
		param.setImsi(imsi);
		param.setCaller(caller);
		param.setUid(uid);
		// userid is always sent empty and the language is fixed to "zh", whatever the stored
		// account holds.
		param.setUserid("");
		param.setLg("zh");
	}
	private void postResult(int bizTag, Resppkg result, int errorCode) {
		String errorMsg = "数据获取不到";
		// A -2 code is checked before the bizTag, so every request type gets the same no-network
		// message.
		if(errorCode == -2){//处理无网络提示
			EventBus.getDefault().post(
					new BaseResult<Resppkg>(bizTag, errorCode,
							context.getString(R.string.login_sms_network_unavaivale_tips), result));
		}else{
			switch (bizTag) {
				// Tags -101 and 103 post -1 with the server's description, or the default text
				// when no reply exists.
				case -101://自动登陆
				case 103:
					errorCode = -1;
					if (result != null)
						errorMsg = result.getDescinfo();
					break;
				case 101:
					if (result == null){
						errorCode = -1;
						errorMsg = context.getString(R.string.login_fail_tips);
					}else{
						errorCode = -1;
						errorMsg =context.getString(R.string.login_fail_tips);
						// With a reply, the server status itself becomes the code, e.g. "100005"
						// posts 100005. A non-numeric status would make Integer.parseInt throw
						// NumberFormatException.
						errorCode=Integer.parseInt(result.getStatus());
					}
					break;
				case 106:
					errorCode = -1;
					errorMsg = context.getString(R.string.login_sms_fail_tips);
					if(result==null){
						errorCode = -1;
					}else {
						// For the SMS request, canGetCaller "1" gives -5 and "0" gives -6; a null
						// reply, a missing individual or another value leaves -1. Each case uses
						// the SMS-failure message.
						if(result.getIndividual()!=null&&"1".equalsIgnoreCase(result.getIndividual().getCanGetCaller())){
							errorCode = -5;
						}else{
							if(result.getIndividual()!=null&&"0".equalsIgnoreCase(result.getIndividual().getCanGetCaller())){
								errorCode = -6;
							}
						}
					}
					break;
				// Unknown tags post -1 with the default "数据获取不到" message.
				default:
					errorCode = -1;
					break;
			}
			EventBus.getDefault().post(
					new BaseResult<Resppkg>(bizTag, errorCode, errorMsg, result));
		}
	}

	private void logResponse(String url, BaseParam param, Resppkg result){
		logUrl(url);
		logParam(param);
		logResppkg(result);
	}
	private void logUrl(String url){
		Logger.info("AccountBizManager", "Request url= " + url);
	}
	private void logParam(BaseParam param){
		// only the parameter type is logged: the parameters carry the login code and device ids
		Logger.info("AccountBizManager", "BaseParam= " + param.getClass().getSimpleName());
	}
	private void logResppkg(Resppkg result){
		// result is dereferenced without a check; the only caller passes the reply it has just
		// read a status from.
		Logger.info("AccountBizManager", "Resppkg= " + result.getStringFromResppkg());
		if(result.getIndividual() != null){
			if(result.getIndividual().getCanGetCaller()!=null){
				Logger.info("AccountBizManager", "Resppkg|resppkg.getIndividual().getCanGetCaller()="+result.getIndividual().getCanGetCaller());
			}
		}
	}
}
