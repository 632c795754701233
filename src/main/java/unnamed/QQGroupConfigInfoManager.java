/*
 * Stores the group number and link from the "qqgroup" object of the client configuration and
 * serves that link. Until a server value has been saved, the link is built from two app string
 * resources.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.mobiflow.R;

import org.json.JSONException;
import org.json.JSONObject;

public class QQGroupConfigInfoManager
{
    public static void updateQQGroupConfigInfo(JSONObject pJSONData)
    {
        Logger.info("QQGroupConfigInfoManager", "updateOperatorConfigInfo" + pJSONData);
        parseAndSaveQQGroup(pJSONData);
    }
    
    public static String getQQUrl(final Context context)
    {
        // Concatenation of the two resources, used only when no link is stored.
        final String defaultQQUrl = context.getString(R.string.qq_group_config_url)
                + context.getString(R.string.qq_group_config_key);
        final String retUrl = SettingsManager.getInstance().getString(
                "com.iflytek.mobi.SETTING_QQ_GROUP_CONFIG_QQ_URL",
                defaultQQUrl);
        Logger.debug("QQGroupConfigInfoManager", "getQQUrl: " + retUrl);
        
        return retUrl;
    }
    
    public static void parseAndSaveQQGroup(JSONObject pJson)
    {
        String qq = null;
        String qqUrl = null;
        try
        {
            JSONObject bizNodeQQGroup = pJson.getJSONObject("qqgroup");
            if (bizNodeQQGroup != null)
            {
                qq = bizNodeQQGroup.getString("qq");
                qqUrl = bizNodeQQGroup.getString("qqlink");
            }
        }
        catch (final JSONException e)
        {
            Logger.error("QQGroupConfigInfoManager", "parseAndSaveQQGroup error: " + e);
        }
        
        // Both values must be non-empty before either is saved. A partial object, or one whose
        // "qqlink" is missing after "qq" was read, therefore leaves the previous pair intact.
        if (!TextUtils.isEmpty(qq) && !TextUtils.isEmpty(qqUrl))
        {
            SettingsManager.getInstance().putString(
                    "com.iflytek.mobi.SETTING_QQ_GROUP_CONFIG_QQ",
                    qq);
            SettingsManager.getInstance().putString(
                    "com.iflytek.mobi.SETTING_QQ_GROUP_CONFIG_QQ_URL",
                    qqUrl);
        }
    }
}
