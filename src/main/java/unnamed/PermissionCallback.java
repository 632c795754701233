package unnamed;

/**
 * 权限数据初始化完成的回调
 */
public interface PermissionCallback {

    void onInit();
}
