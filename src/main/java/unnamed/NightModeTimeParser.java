/*
 * Extracts the night time range from a JSON reply and saves it through NightModeStorage. Nothing
 * is saved when the JSON is empty or malformed, when "biz" or "nighttime" is missing, or when the
 * range does not split into exactly two parts.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NightModeTimeParser {
    /**
     * 解析夜间模式时间
     */
    public void parseNightTime(String jsonData) {
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject obj = new JSONObject(jsonData);
                JSONObject bizObj = obj.optJSONObject("biz");
                if (bizObj != null) {
                    String timeRange = bizObj.optString("nighttime");
                    if (!TextUtils.isEmpty(timeRange)) {
                        // Example: "23:00~08:00" splits into "23:00" and "08:00", which are saved
                        // as the start and end times; a value with no "~" or with two of them
                        // gives a length other than 2 and is ignored.
                        String[] ranges = timeRange.split("~");
                        if (ranges.length == 2) {
                            //保存数据
                            NightModeStorage.saveNightTime(ranges[0], ranges[1]);
                        }
                    }
                }
            } catch (JSONException ex) {
                Logger.error("NightModeTimeDataParser", ex.getMessage(), ex.getCause());
            }
        }
    }
}
