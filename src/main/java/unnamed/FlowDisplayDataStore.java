/*
 * Persists one card's flow display values (used state, used flow, total state and total flow) in
 * the account settings. Main-card keys are fixed; sub-card keys end with the user id. Every save
 * path maps its input to FlowInfo and calls persistDisplayData, and the loaders read the same four
 * keys with zero defaults. When AccountServiceHolder.getSettings() is null, saves write nothing
 * and loads return all zeros. The store is a lazily created singleton.
 */
package unnamed;

import android.content.Context;

import com.iflytek.business.flow.data.QueryFlowData;

public class FlowDisplayDataStore {

    @SuppressWarnings("unused")
    private FlowDisplayDataStore(){

    }

    /**
     * 获取实例
     * @return FlowDisplayDataStore 实例
     */
    public static FlowDisplayDataStore getInstance(){
        // Double-checked locking; the volatile field makes a fully built instance visible to other
        // threads.
        if (null == instance){
            synchronized (FlowDisplayDataStore.class){
                if (null == instance){
                    instance = new FlowDisplayDataStore();
                }
            }
        }
        return instance;
    }

    /**
     * 保存主卡账户数据到本地
     */
    public void saveFlowData(QueryFlowData pQueryFlowData, Context context) {
        // Null query data is ignored and leaves the stored values unchanged.
        if (pQueryFlowData != null) {
            FlowInfo flowDisplayData = FlowInfoMapper.fromQueryFlowData(pQueryFlowData);
            persistDisplayData(flowDisplayData,true,null,context);
        }
    }

    /**
     * 保存创建的流量数据，主卡
     */
    public void saveFlowDisplayData(FlowInfo pFlowDisplayData,Context context){
        persistDisplayData(pFlowDisplayData,true,null,context);
    }

    /**
     * 保存副卡数据到本地
     */
    public void saveSubFlowData(String userId, QueryFlowData pQueryFlowData, Context context){
        if (pQueryFlowData != null) {
            FlowInfo flowDisplayData = FlowInfoMapper.fromQueryFlowData(pQueryFlowData);
            persistDisplayData(flowDisplayData,false,userId,context);
        }
    }

    /**
     * 保存创建的流量数据，副卡
     */
    public void saveSubDisplayData(String userId,FlowInfo pFlowDisplayData,Context context){
        persistDisplayData(pFlowDisplayData,false,userId,context);
    }

    /**
     * 载入主卡显示数据
     * @return 获得的主卡显示数据
     */
    public FlowInfo loadMainDisplayData(){
        // Reads all four keys under the same lock that guards the writes in persistDisplayData, so
        // a read never sees a state from one write paired with a flow from another.
        synchronized (this) {
            int mainUsedState = 0;
            float mainUsedFlow = 0;
            int mainTotalState = 0;
            float mainTotalFlow = 0;
            if (null != AccountServiceHolder.getSettings()) {
                mainUsedState = AccountServiceHolder.getSettings().get("com.iflytek.mobiIFLY_SETTING_FLOW_DISPLAY_DATA_MAIN_USED_STATE", 0);
                mainUsedFlow = AccountServiceHolder.getSettings().get("com.iflytek.mobiIFLY_SETTING_FLOW_DISPLAY_DATA_MAIN_USED", 0f);
                mainTotalState = AccountServiceHolder.getSettings().get("com.iflytek.mobiIFLY_SETTING_FLOW_DISPLAY_DATA_MAIN_TOTAL_STATE", 0);
                mainTotalFlow = AccountServiceHolder.getSettings().get("com.iflytek.mobiIFLY_SETTING_FLOW_DISPLAY_DATA_MAIN_TOTAL", 0f);
            }
            return new FlowInfo(
                    mainUsedState,mainUsedFlow,mainTotalState,mainTotalFlow);
        }
    }

    /**
     * 载入副卡显示数据
     * @return 获得的副卡显示数据
     */
    public FlowInfo loadSubDisplayData(String userId){
        synchronized (this){
            int subUsedState = 0;
            float subUsedFlow = 0;
            int subTotalState = 0;
            float subTotalFlow = 0;
            if (null != AccountServiceHolder.getSettings()) {
                // The user id is appended directly to each key, matching the sub-card keys written
                // by persistDisplayData.
                subUsedState = AccountServiceHolder.getSettings().get("com.iflytek.mobiIFLY_SETTING_FLOW_DISPLAY_DATA_SUB_USED_STATE" + userId, 0);
                subUsedFlow = AccountServiceHolder.getSettings().get("com.iflytek.mobiIFLY_SETTING_FLOW_DISPLAY_DATA_SUB_USED" + userId, 0f);
                subTotalState = AccountServiceHolder.getSettings().get("com.iflytek.mobiIFLY_SETTING_FLOW_DISPLAY_DATA_SUB_TOTAL_STATE" + userId, 0);
                subTotalFlow = AccountServiceHolder.getSettings().get("com.iflytek.mobiIFLY_SETTING_FLOW_DISPLAY_DATA_SUB_TOTAL" + userId, 0f);
            }
            return new FlowInfo(
                    subUsedState,subUsedFlow,subTotalState,subTotalFlow);
        }
    }


    /**
     * 通过人工客服获取了流量数据，请使用此方法
     * @param pManualData
     */
    public void saveManualFlowData(ManualFlowData pManualData,Context context){
        // Manual data is always stored as main-card data.
        FlowInfo flowDisplayData = FlowInfoMapper.fromFlowData(pManualData);
        persistDisplayData(flowDisplayData,true,null,context);
    }

    private static volatile FlowDisplayDataStore instance = null;

    /**
     * 持久化流量显示数据，不论是直接的查询数据还是手动处理过的数据
     * 都以FlowInfo为载体进行最终的数据持久化
     * @param pFlowDisplayData 流量显示数据
     */
    private void persistDisplayData(FlowInfo pFlowDisplayData,boolean isMainCard,String userId,Context context){
        String usedStateKey;
        String usedFlowKey;
        String totalStateKey;
        String totalFlowKey;
        // The main card uses the four fixed keys; a sub card uses the same keys with the user id
        // appended.
        if (true == isMainCard){//主卡
            usedStateKey =  "com.iflytek.mobiIFLY_SETTING_FLOW_DISPLAY_DATA_MAIN_USED_STATE";
            usedFlowKey  =  "com.iflytek.mobiIFLY_SETTING_FLOW_DISPLAY_DATA_MAIN_USED";
            totalStateKey=  "com.iflytek.mobiIFLY_SETTING_FLOW_DISPLAY_DATA_MAIN_TOTAL_STATE";
            totalFlowKey =  "com.iflytek.mobiIFLY_SETTING_FLOW_DISPLAY_DATA_MAIN_TOTAL";
        } else{//副卡
            usedStateKey =  "com.iflytek.mobiIFLY_SETTING_FLOW_DISPLAY_DATA_SUB_USED_STATE"+userId;
            usedFlowKey  =  "com.iflytek.mobiIFLY_SETTING_FLOW_DISPLAY_DATA_SUB_USED"+userId;
            totalStateKey=  "com.iflytek.mobiIFLY_SETTING_FLOW_DISPLAY_DATA_SUB_TOTAL_STATE"+userId;
            totalFlowKey =  "com.iflytek.mobiIFLY_SETTING_FLOW_DISPLAY_DATA_SUB_TOTAL"+userId;
        }
        if (null != AccountServiceHolder.getSettings()) {
            // State 1 marks a valid value, which is stored as given. Any other state stores state
            // 0 and flow 0, so an invalid update also wipes a valid value stored earlier. Example:
            // totalState 2 with totalFlow 500 is written as 0 and 0.
            if (1 == pFlowDisplayData.getTotalState()) {//是正确值
                synchronized (this) {
                    AccountServiceHolder.getSettings().put(totalStateKey, 1);
                    AccountServiceHolder.getSettings().put(totalFlowKey, pFlowDisplayData.getTotalFlow());
                }
            } else {//不是正确值
                synchronized (this) {
                    AccountServiceHolder.getSettings().put(totalStateKey, 0);
                    AccountServiceHolder.getSettings().put(totalFlowKey, (float)0);
                }
            }
            // Used values follow the same rule independently, so one of the pair can be valid
            // while the other is cleared.
            if (1 == pFlowDisplayData.getUsedState()) {//是正确值
                synchronized (this) {
                    AccountServiceHolder.getSettings().put(usedStateKey, 1);
                    AccountServiceHolder.getSettings().put(usedFlowKey, pFlowDisplayData.getUsedFlow());
                }
            } else {//不是正确值
                synchronized (this) {
                    AccountServiceHolder.getSettings().put(usedStateKey, 0);
                    AccountServiceHolder.getSettings().put(usedFlowKey, (float) 0);
                }
            }
        }
    }
}
