/*
 * Enumerates the kinds of night idle-traffic notice, each carrying a string id in mId. NONE is "0"
 * and the others use "1" to "3", though they are not declared in id order.
 */
package com.iflytek.mobiflow.business.nightpackmode.constant;

/**
 * 夜间闲时流量预断言的通知类型
 */
public enum NightModeNotifyType {
    NIGHT_MODE_STATUS_CLOSE_AND_GT_THRESHOLD_50M("1"), // 关闭:超出阈值50M提示有夜间闲时流量可用
    NIGHT_MODE_STATUS_OPEN_AND_LT_THRESHOLD_10M("2"), // 开启:低于阈值10M提示无夜间闲时可用
	NONE("0"),
    LOCAL_STATUS_OPEN_AND_ONLINE_STATUS_CLOSE("3");   // 本地：打开，线上：关闭

    public String mId;

    private NightModeNotifyType(String id) {
        this.mId = id;
    }

	@Override
	public String toString() {
		return "NightModeNotifyType{" +
				"mId='" + mId + '\'' +
				'}';
	}
}
