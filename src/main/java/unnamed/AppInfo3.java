/*
 * Plain mutable holder for one app entry: package and class name, display label, icon and a
 * free-form type string, each filled in separately through its setter.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class AppInfo3 {

    /**
     * Every field stays null until its setter runs; AppInfoAdapter reads only the label and the
     * icon.
     */
    private String packageName;
    private String className;
    private String label;
    private Drawable icon;
    private String type;

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public String getClassName() {
        return className;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public void setPackageName(String pakName) {
        packageName = pakName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setLabel(String name) {
        label = name;
    }

    public void setIcon(Drawable di) {
        icon = di;
    }
    
    public void setType(String type) {
        this.type = type;
    }
}
