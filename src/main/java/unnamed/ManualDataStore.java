/*
 * Keeps user-entered used and total flow in SettingsManager, with -1 for a missing value. Each
 * save posts the re-read ManualFlowData on EventBus, which FlowDisplayDataController handles by
 * storing it as main-card data.
 */
package unnamed;

import de.greenrobot.event.EventBus;

public class ManualDataStore {

    public static ManualDataStore getInstance(){
        return ManualDataStore.InstanceHolder.instance;
    }

    public ManualFlowData loadManualData(){
        synchronized (this){
            float used = SettingsManager.getInstance().getFloat(
                    "com.iflytek.mobiIFLY_SETTING_USER_MANUAL_DATA_USED", -1f);
            float total = SettingsManager.getInstance().getFloat(
                    "com.iflytek.mobiIFLY_SETTING_USER_MANUAL_DATA_TOTAL", -1f);
            // Only used is checked: a negative or missing used value returns null, while a
            // negative total still yields data.
            if (used < 0) {
                return null;
            } else {
                return new ManualFlowData(used, total);
            }
        }

    }

    public void saveManualData(float pUsed, float pTotal){
        synchronized (this){
            SettingsManager.getInstance().putFloat("com.iflytek.mobiIFLY_SETTING_USER_MANUAL_DATA_USED", pUsed);
            SettingsManager.getInstance().putFloat("com.iflytek.mobiIFLY_SETTING_USER_MANUAL_DATA_TOTAL", pTotal);
        }
        notifyDataChanged();
    }

    private void notifyDataChanged(){
        // Re-reads the stored values, so the posted object matches what was saved; it is null when
        // pUsed was negative.
        ManualFlowData manualFlowData = loadManualData();
        EventBus.getDefault().post(manualFlowData);
    }

    private static class InstanceHolder{
        private static final ManualDataStore instance = new ManualDataStore();
    }

    private ManualDataStore(){
    }
}
