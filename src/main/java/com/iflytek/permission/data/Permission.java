package com.iflytek.permission.data;

import java.io.Serializable;

/**
 * 一项权限（如sms、contact、floatwindow）及管着它的安全软件
 */
public class Permission implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private PermissionApp permissionApp;

    public Permission(String type, PermissionApp permissionApp) {
        this.type = type;
        this.permissionApp = permissionApp;
    }

    public String getType() {
        return type;
    }

    public PermissionApp getPermissionApp() {
        return permissionApp;
    }
}
