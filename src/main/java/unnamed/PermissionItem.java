package unnamed;

/**
 * 一项权限及其是否已允许
 */
public class PermissionItem {
    private String type;
    private boolean allowed;

    public PermissionItem(String type, boolean allowed) {
        this.type = type;
        this.allowed = allowed;
    }

    public String getType() {
        return type;
    }

    public boolean isAllowed() {
        return allowed;
    }
}
