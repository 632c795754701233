package com.iflytek.mobiflow.base.blc.operation.entities;

/**
 * 更新类型
 * NoNeed   无需更新
 * Recommend 建议更新
 * Force 强制更新
 */
public enum UpdateType {
    /**
     * Declaration order fixes ordinal(), so reordering changes each constant's ordinal.
     */
    NoNeed,
    Recommend,
    Force
}
