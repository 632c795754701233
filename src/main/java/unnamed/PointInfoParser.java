/*
 * Turns a JSON response into a PointInfo by reading three numeric strings from its biz object; for
 * {"biz":{"leftpoint":"10","obtpoint":"5","limitpoint":"100"}} it returns PointInfo(10, 5, 100).
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PointInfoParser {

    public static PointInfo parsePointInfo(String jsonStr) {
        PointInfo pointInfo = null;
        if (TextUtils.isEmpty(jsonStr)) {
            return pointInfo;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject bizJsonObject = jsonObject.optJSONObject("biz");
            if (bizJsonObject != null) {
                // optString gives an empty string for a missing key, so parseInt throws and null
                // is returned; null is also returned for empty input, malformed JSON or a missing
                // biz object.
                String leftpoint = bizJsonObject.optString("leftpoint");
                String obtpoint = bizJsonObject.optString("obtpoint");
                String limitpoint = bizJsonObject.optString("limitpoint");
                pointInfo = new PointInfo(Integer.parseInt(leftpoint),Integer.parseInt(obtpoint), Integer.parseInt(limitpoint));
            }

        } catch (JSONException e) {
            return pointInfo;
        } catch (NumberFormatException e) {
            return pointInfo;
        }
        return pointInfo;
    }
}
