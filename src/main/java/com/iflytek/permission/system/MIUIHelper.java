package com.iflytek.permission.system;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import unnamed.SystemPropertyHelper;

/**
 * MIUI系统判断及悬浮窗权限检查
 */
public class MIUIHelper {
    private static MIUIHelper instance;

    public static MIUIHelper getInstance() {
        if (instance == null) {
            instance = new MIUIHelper();
        }
        return instance;
    }

    private String getVersionName() {
        return SystemPropertyHelper.getSystemProperty("ro.miui.ui.version.name");
    }

    public boolean isMIUI() {
        return !TextUtils.isEmpty(getVersionName());
    }

    public boolean isMIUI(Context context) {
        return isMIUI();
    }

    /**
     * 版本名形如 "V5"、"V6"
     */
    public boolean isMIUIV5AndAbove() {
        String versionName = getVersionName();
        if (TextUtils.isEmpty(versionName)) {
            return false;
        }
        try {
            return Integer.parseInt(versionName.replaceAll("[^0-9]", "")) >= 5;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isFloatWindowOpAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * MIUI V5及以上未允许悬浮窗时，悬浮窗和通知栏显示的开关按关闭显示
     */
    public boolean isShowOn(Context context) {
        return !isMIUIV5AndAbove() || isFloatWindowOpAllowed(context);
    }
}
