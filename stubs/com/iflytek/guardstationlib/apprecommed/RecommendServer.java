// Stand-in for the maker's app-recommendation client together with the recommendation server,
// which can't be had: answers in-process and asynchronously (posted to the main looper, as a
// network reply would arrive) from its data file, default stubs/app-recommend.json; the system
// property "mobiflow.recommend.server" or setDataFile names another. The file holds
// {"classes":[{"id","name","status","description","apps":[{"title","pkgname","summary","iconurl",
// "downloadurl","size","type"}]}]}. A missing or unreadable file answers null (a failed request).
package com.iflytek.guardstationlib.apprecommed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppInfo;

public class RecommendServer {
    public static final String DATA_FILE_PROPERTY = "mobiflow.recommend.server";
    private static final String DEFAULT_DATA_FILE = "stubs/app-recommend.json";

    public interface Callback<T> {
        void onResult(T result);
    }

    private static RecommendServer instance;
    private static File dataFile;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized RecommendServer getInstance(Context context) {
        if (instance == null) {
            instance = new RecommendServer();
        }
        return instance;
    }

    /** Names the server's data file for runs and tests; null goes back to the default. */
    public static void setDataFile(File file) {
        dataFile = file;
    }

    public void requestClassList(final Callback<List<RecommendClassItem>> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONArray classes = readClasses();
                List<RecommendClassItem> result = null;
                if (classes != null) {
                    result = new ArrayList<RecommendClassItem>();
                    for (int i = 0; i < classes.length(); i++) {
                        JSONObject obj = classes.optJSONObject(i);
                        if (obj != null) {
                            result.add(toClassItem(obj));
                        }
                    }
                }
                callback.onResult(result);
            }
        });
    }

    public void requestAppList(final String classId, final Callback<List<AppInfo>> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONArray classes = readClasses();
                List<AppInfo> result = null;
                for (int i = 0; classes != null && i < classes.length(); i++) {
                    JSONObject obj = classes.optJSONObject(i);
                    if (obj != null && classId.equals(obj.optString("id"))) {
                        result = toClassItem(obj).getApps();
                    }
                }
                callback.onResult(result);
            }
        });
    }

    private static RecommendClassItem toClassItem(JSONObject obj) {
        RecommendClassItem item = new RecommendClassItem();
        item.setId(obj.optString("id"));
        item.setName(obj.optString("name"));
        item.setStatus(obj.optString("status", "1"));
        item.setDescription(obj.optString("description"));
        List<AppInfo> apps = new ArrayList<AppInfo>();
        JSONArray array = obj.optJSONArray("apps");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject app = array.optJSONObject(i);
            if (app == null) {
                continue;
            }
            AppInfo info = new AppInfo();
            info.setTitle(app.optString("title"));
            info.setPkgName(app.optString("pkgname"));
            info.setSummary(app.optString("summary"));
            info.setIconUrl(app.optString("iconurl", null));
            info.setDownloadUrl(app.optString("downloadurl"));
            info.setPkgSize(app.optString("size"));
            info.setType(app.optInt("type", 0));
            apps.add(info);
        }
        item.setApps(apps);
        return item;
    }

    private static JSONArray readClasses() {
        File file = dataFile != null ? dataFile : new File(System.getProperty(DATA_FILE_PROPERTY, DEFAULT_DATA_FILE));
        return unnamed.RequestDispatcher.readJson(file).optJSONArray("classes");
    }
}
