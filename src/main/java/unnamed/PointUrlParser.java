/*
 * Reads the url string from a JSON response's biz object into a PointUrlExchangeInfo, and returns
 * null for empty input, malformed JSON or a missing biz object.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PointUrlParser {

    public static PointUrlExchangeInfo parseUrl(String jsonStr) {
        PointUrlExchangeInfo urlInfo = null;
        if (TextUtils.isEmpty(jsonStr)) {
            return urlInfo;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject bizJsonObject = jsonObject.optJSONObject("biz");
            if (bizJsonObject != null) {
                // A missing url key still produces an object, which holds an empty string rather
                // than null.
                String url = bizJsonObject.optString("url");
                urlInfo = new PointUrlExchangeInfo(url);

            }

        } catch (JSONException e) {
            return urlInfo;
        } catch (NumberFormatException e) {
            return urlInfo;
        }
        return urlInfo;
    }
}
