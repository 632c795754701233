/*
 * Keeps the list of known operator-brand strings and turns them into display text. Server data
 * arrives through updateOperatorConfigInfo, is joined with "||" and written to settings, and the
 * in-memory list is cleared. Every lookup first calls readOperatorConfigInfo, which rebuilds the
 * list from settings, with OperatorDefaults.joinedOperatorBrands passed as the default value.
 * Lookups compare the caller's "operator##brand" string against each cached entry.
 */
package unnamed;

import com.iflytek.blc.util.StringUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class OperatorInfoManager
{
    /**
     * Null means the list is not loaded yet; readOperatorConfigInfo fills it on demand.
     */
    private static List<String> operatorBrandCache = null;
    
    public static void updateOperatorConfigInfo(JSONObject pJSONData)
    {
        Logger.info("OperatorInfoManager", "updateOperatorConfigInfo" + pJSONData);
        cacheOperatorConfigInfo(OperatorInfoConfigJsonParser
                .parseAllOperatorAndBrand(pJSONData));
    }
    
    public static String[] getAreaNames()
    {
        return OperatorDefaults.getAreaNames();
    }
    
    public static String getPlanName(String pOperator, String pPlanName, String pAttribution)
    {
        // Example: operator "中国移动", plan "全球通" and attribution "北京" give "中国移动 全球通", then "北京移动
        // 全球通". Null is returned when the attribution is empty.
        String defaultPlanName = getDisplayTextByOperatorBrand(pOperator, pPlanName);
        
        return (defaultPlanName != null && !StringUtil.isEmpty(pAttribution)) ? defaultPlanName
                .replace("中国", pAttribution) : null;
    }
    
    /**
     * Returns the input unchanged when it matches no cached entry.
     */
    public static String getDisplayText(String pOperatorAndBrand)
    {
        String ret = pOperatorAndBrand;
        
        readOperatorConfigInfo();
        
        if (operatorBrandCache != null)
        {
            for (String operatorAndBrand : operatorBrandCache)
            {
                if (operatorAndBrand == null)
                {
                    continue;
                }
                
                if (operatorAndBrand.equals(pOperatorAndBrand))
                {
                    String operator = OperatorInfoConfigJsonParser.getOperator(operatorAndBrand);
                    String brand = OperatorInfoConfigJsonParser.getBrand(operatorAndBrand);
                    // An operator-only entry such as "A" yields the same string from getOperator
                    // and getBrand, so only the operator is shown; "A##x" is shown as "A x".
                    if (!StringUtil.isEmpty(operator) && operator.equals(brand))
                    {
                        ret = operator;
                    }
                    else
                    {
                        ret = operator + " " + brand;
                    }
                    break;
                }
            }
        }
        
        return ret;
    }
    
    public static String getDisplayTextByOperatorBrand(String pOperator, String pBrand)
    {
        String operatorAndBrand = OperatorInfoConfigJsonParser.joinOperatorAndBrand(pOperator,
                pBrand);
        String showText = getDisplayText(operatorAndBrand);
        // An unchanged result means no entry matched, and the text is then built directly from the
        // two arguments; for example, "A" and "x" give "A x".
        if (showText != null && showText.equals(operatorAndBrand))
        {
            showText = pOperator + " " + pBrand;
        }
        return showText;
    }
    
    /**
     * Returns the operator part of the cached entry equal to the argument, or null if none
     * matches; getBrandName works the same way for the brand part.
     */
    public static String getOperatorName(String pOperatorAndBrand)
    {
        String ret = null;
        
        readOperatorConfigInfo();
        
        if (operatorBrandCache != null)
        {
            for (String operatorAndBrand : operatorBrandCache)
            {
                if (operatorAndBrand == null)
                {
                    continue;
                }
                
                if (operatorAndBrand.equals(pOperatorAndBrand))
                {
                    ret = OperatorInfoConfigJsonParser.getOperator(operatorAndBrand);
                    break;
                }
            }
        }
        
        return ret;
    }
    
    public static String getBrandName(String pOperatorAndBrand)
    {
        String ret = null;
        
        readOperatorConfigInfo();
        
        if (operatorBrandCache != null)
        {
            for (String operatorAndBrand : operatorBrandCache)
            {
                if (operatorAndBrand == null)
                    continue;
                if (operatorAndBrand.equals(pOperatorAndBrand))
                {
                    ret = OperatorInfoConfigJsonParser.getBrand(operatorAndBrand);
                    break;
                }
            }
        }
        
        return ret;
    }
    
    public static String joinOperatorAndBrand(final String operator, final String brand)
    {
        return operator + "##" + brand;
    }
    
    /**
     * Builds a new array on each call; null when the cache could not be loaded.
     */
    public static String[] getAllOperatorAndBrands()
    {
        readOperatorConfigInfo();
        return operatorBrandCache == null ? null : operatorBrandCache
                .toArray(new String[operatorBrandCache.size()]);
    }
    
    private static void cacheOperatorConfigInfo(List<String> pOperatorAndBrandArray)
    {
        final StringBuilder sb = new StringBuilder();
        Logger.info("OperatorInfoManager", "cacheOperatorConfigInfo :" + pOperatorAndBrandArray);
        
        // A null or empty list removes the stored value, so later reads get the OperatorDefaults
        // string passed as the default.
        if (pOperatorAndBrandArray != null && !pOperatorAndBrandArray.isEmpty())
        {
            boolean addSeperator = false;
            for (String tOperatorAndBrand : pOperatorAndBrandArray)
            {
                if (addSeperator)
                {
                    sb.append("||");
                }
                else
                {
                    addSeperator = true;
                }
                
                sb.append(tOperatorAndBrand);
            }
            // Clearing the cache makes the next lookup re-read and split the newly stored string.
            operatorBrandCache = null;
            SettingsManager.getInstance().putString(
                    "com.iflytek.mobi.SETTING_OPERATOR_CONFIG_INFO",
                    sb.toString());
        }
        else
        {
            operatorBrandCache = null;
            SettingsManager.getInstance().remove(
                    "com.iflytek.mobi.SETTING_OPERATOR_CONFIG_INFO");
        }
    }
    
    private static void readOperatorConfigInfo()
    {
        Logger.info("OperatorInfoManager", "readOperatorConfigInfo");
        if (operatorBrandCache == null)
        {
            String allOperatorAndBrandString = SettingsManager.getInstance().getString(
                    "com.iflytek.mobi.SETTING_OPERATOR_CONFIG_INFO",
                    OperatorDefaults.joinedOperatorBrands);
            Logger.info("OperatorInfoManager", "readOperatorConfigInfo current data: "
                    + allOperatorAndBrandString);
            if (allOperatorAndBrandString != null && !StringUtil.isEmpty(allOperatorAndBrandString))
            {
                // The pattern escapes "|" because split takes a regular expression; an unescaped
                // "||" would match the empty string.
                String[] allOperatorAndBrandArray = allOperatorAndBrandString
                        .split("\\|\\|");
                // The resulting list has a fixed size and is backed by the split array.
                operatorBrandCache = Arrays.asList(allOperatorAndBrandArray);
                
            }
            else
            {
                operatorBrandCache = null;
            }
        }
    }
}
