package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * 充值页面所需的 base 节点, 与业务请求的 base 元素相同
 */
public class BaseNodeBuilder {

	private RequestParamBuilder paramBuilder;

	public BaseNodeBuilder(Context context) {
		paramBuilder = new RequestParamBuilder(context);
	}

	public JSONObject build(String caller, String userId, String sid) {
		return paramBuilder.buildBaseElement(caller, userId, sid);
	}
}
