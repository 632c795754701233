/*
 * Holds built-in area names and operator-brand pairs that are used while no server configuration
 * is stored. The brand entries are joined once, at class load, into the same "||"-separated form
 * that OperatorInfoManager stores in settings and splits on read.
 */
package unnamed;

public class OperatorDefaults
{
    private final static String[] areaNames = { "安徽", "北京", "重庆", "福建", "甘肃", "广东", "广西", "贵州",
            "海南", "河北", "河南", "黑龙江", "湖北", "湖南", "吉林", "江苏", "江西", "辽宁", "内蒙古",
            "宁夏", "青海", "山东", "山西", "陕西", "上海", "四川", "天津", "西藏", "新疆", "云南", "浙江" };
    
    /**
     * Each entry is an operator and a brand separated by "##".
     */
    private final static String[] operatorBrands = { "中国移动##全球通", "中国移动##动感地带",
            "中国移动##神州行", "中国移动##和4G", "中国联通##2G", "中国联通##3G", "中国联通##4G",
            "中国电信##天翼" };
    
    final static String joinedOperatorBrands = joinOperatorBrands();
    
    private static String[] copyArray(final String[] array)
    {
        String[] retArray = new String[array.length];
        System.arraycopy(array, 0, retArray, 0, array.length);
        return retArray;
    }
    
    private static String joinOperatorBrands()
    {
        final StringBuilder sb = new StringBuilder();
        boolean addSeperator = false;
        
        for (String tmp : operatorBrands)
        {
            if (addSeperator)
            {
                sb.append("||");
            }
            else
            {
                addSeperator = true;
            }
            
            sb.append(tmp);
        }
        
        return sb.toString();
    }
    
    static String[] getAreaNames()
    {
        // Returns a fresh copy, so callers cannot alter the shared array.
        return copyArray(areaNames);
    }
}
