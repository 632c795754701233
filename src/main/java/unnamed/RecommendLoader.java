package unnamed;

import android.content.Context;

import com.iflytek.guardstationlib.apprecommed.RecommendClassItem;
import com.iflytek.guardstationlib.apprecommed.RecommendServer;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 向推荐服务器请求分类和应用列表，结果以ClassListEvent、AppListEvent发出
 */
public class RecommendLoader {
    private static RecommendLoader instance;
    private Context context;

    private RecommendLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RecommendLoader getInstance(Context context) {
        if (instance == null) {
            instance = new RecommendLoader(context);
        }
        return instance;
    }

    public void requestClassList() {
        Logger.debug("RecommendLoader", "requestClassList");
        RecommendServer.getInstance(context).requestClassList(new RecommendServer.Callback<List<RecommendClassItem>>() {
            @Override
            public void onResult(List<RecommendClassItem> result) {
                if (result == null) {
                    Logger.warn("RecommendLoader", "requestClassList failed");
                    return;
                }
                EventBus.getDefault().post(new ClassListEvent(result));
            }
        });
    }

    public void requestAppList(final int classId) {
        Logger.debug("RecommendLoader", "requestAppList classId = " + classId);
        RecommendServer.getInstance(context).requestAppList(String.valueOf(classId), new RecommendServer.Callback<List<AppInfo>>() {
            @Override
            public void onResult(List<AppInfo> result) {
                EventBus.getDefault().post(new AppListEvent(classId, result == null ? null : new ArrayList<AppInfo>(result)));
            }
        });
    }
}
