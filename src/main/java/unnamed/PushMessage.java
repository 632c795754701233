package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友盟推送消息：消息id与自定义参数(extra)的JSON文本
 */
public class PushMessage
{
    public String msgId;
    public String extraJson;

    public PushMessage(JSONObject json) throws JSONException
    {
        msgId = json.optString("msg_id", null);
        JSONObject extra = json.optJSONObject("extra");
        extraJson = extra != null ? extra.toString() : null;
    }
}
