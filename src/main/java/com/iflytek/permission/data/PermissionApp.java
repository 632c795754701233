package com.iflytek.permission.data;

import java.io.Serializable;

/**
 * 管理权限的手机安全软件
 */
public class PermissionApp implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appName;
    private String packageName;

    public PermissionApp(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }
}
