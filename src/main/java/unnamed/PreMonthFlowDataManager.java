/*
 * Process-wide singleton that adds up the previous-month flow strings of a list of items into
 * three floats and stores them under three fixed settings keys. It can also read them back as a
 * PreMonthFlowData or reset them to zero. Saving and reading happen only while AccountManager
 * reports a login. When logged out, saving does nothing and reading returns zeros, while clearing
 * writes zeros either way. The three writes and the three reads each run under the instance lock,
 * so a reader never sees a mix of old and new totals from a concurrent save or clear.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;

public class PreMonthFlowDataManager {
    
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PreMonthFlowDataManager instance;
    
    private PreMonthFlowDataManager () {
        
    }
    
    public static PreMonthFlowDataManager getInstance() {
        if (null == instance) {
            synchronized (PreMonthFlowDataManager.class) {
                if (null == instance) {
                    instance = new PreMonthFlowDataManager(); 
                }
            }
        }
        
        return instance;
    }
    
    public void saveMainCardPreMonthFlowData(List<PreMonthFlowItem> preMonthFlowDataList) {
        
        // When logged out, the method returns without touching the stored values.
        if (true == AccountManager.isLoggedIn()) {
        
        // A null or empty list keeps the previously stored totals instead of writing zeros.
        if (null == preMonthFlowDataList) {
            return;
        } else if (0 == preMonthFlowDataList.size()) {
            return;
        }
        
        float preMonthTotalFlow = 0;
        
        float preMonthUsedFlow = 0;
        
        float preMonthLeftFlow = 0;
        
        float itemTotalFlow = 0;
        float itemUsedFlow = 0;
        float itemLeftFlow = 0;
        
        int i = 0;
        
        // Each field is parsed on its own. For example, totals "100", "abc" and "" add up to 100 +
        // 0 + 0 = 100.
        for(i=0; i<preMonthFlowDataList.size(); i++) {
            itemTotalFlow = parseFlowValue(preMonthFlowDataList.get(i).getTotalFlow());
            
            itemUsedFlow = parseFlowValue(preMonthFlowDataList.get(i).getUsedFlow());
            
            itemLeftFlow = parseFlowValue(preMonthFlowDataList.get(i).getLeftFlow());
            
            preMonthTotalFlow += itemTotalFlow;
            preMonthUsedFlow += itemUsedFlow;
            preMonthLeftFlow += itemLeftFlow;
        }
        
        // All three totals are written under one lock, so getMainCardPreMonthFlowData cannot read
        // between the writes.
        synchronized (this) {
            AccountServiceHolder.getSettings().putFloat("com.iflytek.mobiIFLY_SETTING_PREMONTH_TOTAL_FLOW", 
                    preMonthTotalFlow);
            AccountServiceHolder.getSettings().putFloat("com.iflytek.mobiIFLY_SETTING_PREMONTH_USED_FLOW", 
                    preMonthUsedFlow);
            AccountServiceHolder.getSettings().putFloat("com.iflytek.mobiIFLY_SETTING_PREMONTH_LEFT_FLOW", 
                    preMonthLeftFlow);
            Logger.debug("PreMonthFlowDataManager","saveMainCardPreMonthFlowData :" + "ok");
        }
        }
    }
    
    public void clearPreMonthFlowData() {
    	// Takes the same lock as save and get, and resets all three keys whatever the login state.
    	synchronized (this) {
            AccountServiceHolder.getSettings().putFloat("com.iflytek.mobiIFLY_SETTING_PREMONTH_TOTAL_FLOW", 
                    0);
            AccountServiceHolder.getSettings().putFloat("com.iflytek.mobiIFLY_SETTING_PREMONTH_USED_FLOW", 
                    0);
            AccountServiceHolder.getSettings().putFloat("com.iflytek.mobiIFLY_SETTING_PREMONTH_LEFT_FLOW", 
                    0);
    	}
    }
    
    public PreMonthFlowData getMainCardPreMonthFlowData() {
        
        PreMonthFlowData preMonthFlowData = null;
        
        if (true == AccountManager.isLoggedIn()) {
            float preMonthTotalFlow = 0;
            
            float preMonthUsedFlow = 0;
            
            float preMonthLeftFlow = 0;
            
            // The three values are read together under the lock for a consistent snapshot.
            synchronized (this) {
                preMonthTotalFlow = AccountServiceHolder.getSettings().getFloat(
                        "com.iflytek.mobiIFLY_SETTING_PREMONTH_TOTAL_FLOW", 0);
                
                preMonthUsedFlow = AccountServiceHolder.getSettings().getFloat(
                        "com.iflytek.mobiIFLY_SETTING_PREMONTH_USED_FLOW", 0);
                
                preMonthLeftFlow = AccountServiceHolder.getSettings().getFloat(
                        "com.iflytek.mobiIFLY_SETTING_PREMONTH_LEFT_FLOW", 0);
            }
            Logger.debug("PreMonthFlowDataManager","getMainCardPreMonthFlowData :" 
            + "preMonthTotalFlow: " + preMonthTotalFlow
            + " preMonthUsedFlow: " + preMonthUsedFlow
            + " preMonthLeftFlow: " + preMonthLeftFlow);
            
            preMonthFlowData = new PreMonthFlowData(preMonthTotalFlow,
                    preMonthUsedFlow, preMonthLeftFlow);
        } else {
            Logger.debug("PreMonthFlowDataManager","getMainCardPreMonthFlowData :" + "null");
            // When logged out, the stored values are not read. A zero record is returned, so
            // callers never receive null.
            preMonthFlowData = new PreMonthFlowData(0, 0, 0);
        }
        
        return preMonthFlowData;
    }
    
    /**
     * Null, empty and unparseable strings all become 0. For example, "12.5" gives 12.5f and "12MB"
     * gives 0.
     */
    private float parseFlowValue(String tempString) {
        
        float flowValue = 0;
        
        if (!TextUtils.isEmpty(tempString)) {
            try {
                flowValue = Float.parseFloat(tempString);
            } catch (NumberFormatException e){
                flowValue = 0;
            }
        }
        
        return flowValue;
    }
}
