/*
 * Converts the server's "optandbrands" JSON array into a flat list of "operator##brand" strings,
 * and splits such strings back into their operator and brand parts.
 */
package unnamed;

import com.iflytek.blc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperatorInfoConfigJsonParser
{
    /**
     * For {"operator":"A","brands":["x","y"]} the list gets "A##x" and "A##y"; an entry with an
     * empty brands array adds just "A", and an entry with an empty operator is skipped.
     */
    public static List<String> parseAllOperatorAndBrand(JSONObject pJson)
    {
        try
        {
            JSONArray optAndBrands = pJson
                    .getJSONArray("optandbrands");
            if (optAndBrands != null && optAndBrands.length() > 0)
            {
                final List<String> list = new ArrayList<String>();
                for (int i = 0; i < optAndBrands.length(); ++i)
                {
                    JSONObject singleInfo = optAndBrands.getJSONObject(i);
                    String operator = singleInfo
                            .getString("operator");
                    if (!StringUtil.isEmpty(operator))
                    {
                        JSONArray brandsJSONArray = singleInfo
                                .getJSONArray("brands");
                        if (brandsJSONArray.length() > 0)
                        {
                            for (int j = 0; j < brandsJSONArray.length(); ++j)
                            {
                                String tempBrand = brandsJSONArray.getString(j);
                                list.add(operator + "##"
                                        + tempBrand);
                            }
                        }
                        else
                        {
                            list.add(operator);
                        }
                    }
                }
                return list;
            }
        }
        catch (final JSONException e)
        {
            // Any missing key or wrong type aborts the whole parse, so a partly built list is
            // dropped and null is returned.
            Logger.error("OperatorInfoConfigJsonParser", "parseAllOperatorAndBrand error: " + e);
        }
        
        // Also reached when the array is empty; OperatorInfoManager treats null as having no
        // configuration and removes the stored value.
        return null;
    }
    
    public static String joinOperatorAndBrand(String operator, String brand)
    {
        return operator + "##" + brand;
    }
    
    public static String getOperator(String operatorAndBrand)
    {
        String[] temp = operatorAndBrand.split("##");
        return temp != null && temp.length > 0 ? temp[0] : null;
    }
    
    /**
     * Given "A##x" returns "x"; given a plain "A" returns "A" itself, which lets
     * OperatorInfoManager recognise operator-only entries.
     */
    public static String getBrand(String operatorAndBrand)
    {
        String[] temp = operatorAndBrand.split("##");
        if (temp != null)
        {
            if (temp.length > 1)
            {
                return temp[1];
            }
            if (temp.length > 0)
            {
                return temp[0];
            }
        }
        return null;
    }
}
