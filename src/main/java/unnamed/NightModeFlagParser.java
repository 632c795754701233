/*
 * Reads the user's night-mode flag from a JSON reply shaped like {"biz":{"nightuserflag":"1"}} and
 * always returns a non-null NightModeSettingData. The flag becomes true only for "1"; "0", any
 * other value, a missing key, a missing "biz" object or malformed JSON leave it false, and JSON
 * errors are logged.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NightModeFlagParser {
    /**
     * 解析本机夜间模式开关
     */
    public NightModeSettingData parseNightUserFlag(String jsonData) {
        //默认为关闭
        NightModeSettingData nightModeSettingData = new NightModeSettingData();
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject obj = new JSONObject(jsonData);
                JSONObject bizObj = obj.optJSONObject("biz");
                if (bizObj != null) {
                    // optString gives an empty string for a missing key, which the isEmpty check
                    // skips.
                    String nightUserFlag = bizObj.optString("nightuserflag");
                    if (!TextUtils.isEmpty(nightUserFlag)) {
                        if ("0".equalsIgnoreCase(nightUserFlag)) {
                            nightModeSettingData.setNightModeFlag(false);
                        } else if ("1".equalsIgnoreCase(nightUserFlag)) {
                            nightModeSettingData.setNightModeFlag(true);
                        }
                    }
                }
            } catch (JSONException ex) {
                Logger.error("QueryNightModeFlagParser", ex.getMessage(), ex.getCause());
            }
        }
        return nightModeSettingData;
    }
}
