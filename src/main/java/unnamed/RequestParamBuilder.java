package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务请求参数组装：base（终端与账号）和 biz（业务）两部分
 */
public class RequestParamBuilder {

	private final Context context;

	public RequestParamBuilder(Context context) {
		this.context = context;
	}

	public JSONObject buildBaseElement(String caller, String userId, String sid) {
		JSONObject base = new JSONObject();
		try {
			base.put("caller", caller);
			base.put("userid", userId);
			base.put("sid", sid);
			base.put("version", getVersionName());
			base.put("os", "android");
		} catch (JSONException e) {
			Logger.error("RequestParamBuilder", "" + e.toString());
		}
		return base;
	}

	public JSONObject buildBizElement(String userId) {
		JSONObject biz = new JSONObject();
		try {
			biz.put("userid", userId);
		} catch (JSONException e) {
			Logger.error("RequestParamBuilder", "" + e.toString());
		}
		return biz;
	}

	public JSONObject buildBizElement(String userId, boolean isRequestMain) {
		JSONObject biz = buildBizElement(userId);
		try {
			biz.put("isrequestmain", isRequestMain ? "1" : "0");
		} catch (JSONException e) {
			Logger.error("RequestParamBuilder", "" + e.toString());
		}
		return biz;
	}

	public JSONObject buildBizElement(String data, String type) {
		JSONObject biz = new JSONObject();
		try {
			biz.put("data", data);
			biz.put("type", type);
		} catch (JSONException e) {
			Logger.error("RequestParamBuilder", "" + e.toString());
		}
		return biz;
	}

	/**
	 * {"base":{...},"biz":{...}}，biz 为空时不带
	 */
	public static JSONObject buildParameter(JSONObject baseElement, JSONObject bizElement) {
		JSONObject parameter = new JSONObject();
		try {
			parameter.put("base", baseElement);
			parameter.putOpt("biz", bizElement);
		} catch (JSONException e) {
			Logger.error("RequestParamBuilder", "" + e.toString());
		}
		return parameter;
	}

	private String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
