package unnamed;

import java.util.ArrayList;

/**
 * 某分类的推荐应用列表，加载失败时为null
 */
public class AppListEvent {
    private int classId;
    private ArrayList<AppInfo> appList;

    public AppListEvent(int classId, ArrayList<AppInfo> appList) {
        this.classId = classId;
        this.appList = appList;
    }

    public int getClassId() {
        return classId;
    }

    public ArrayList<AppInfo> getAppList() {
        return appList;
    }
}
