// Stand-in for the maker's unpublished BLC client together with the BLC server, which can't be had:
// requests are answered in-process and asynchronously (posted to the main looper, as a network reply
// would arrive). The version check compares the app's version with the latest version in the
// server's data file (default stubs/blc-server.json; the system property "mobiflow.blc.server" or
// setDataFile names another); the gray-control value and the notices come from the same file.
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.blc.version.ClientUpdateInfo;
import com.iflytek.blc.notice.Notice;
import com.iflytek.blc.notice.NoticeObserver;
import com.iflytek.blc.version.VersionObserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpdateChecker {

    public static final String DATA_FILE_PROPERTY = "mobiflow.blc.server";
    private static final String DEFAULT_DATA_FILE = "stubs/blc-server.json";

    /** Answer to a gray-control request. */
    public interface GrayControlListener {
        void onGrayControl(String grayInfo);
    }

    private static UpdateChecker instance;
    private static File dataFile;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String appVersion;

    private UpdateChecker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UpdateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateChecker(context);
        }
        return instance;
    }

    /** Names the server's data file for runs and tests; null goes back to the default. */
    public static void setDataFile(File file) {
        dataFile = file;
    }

    /** The version the client reports; without it the installed package's version name is used. */
    public void setAppVersion(String version) {
        appVersion = version;
    }

    /**
     * Asks for the latest version. The reply reaches the observer on the main thread: success with
     * update type 0 when the app is up to date, otherwise the data file's type, version and texts.
     */
    public void requestVersion(final VersionObserver observer, boolean auto) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject version = readData().optJSONObject("version");
                if (version == null) {
                    observer.OnVersionFailure("801", "版本信息获取失败");
                    return;
                }
                String latest = version.optString("latestversion");
                if (compareVersion(latest, currentVersion()) > 0) {
                    observer.OnVersionSuccess("000000", "有新版本", new ClientUpdateInfo(
                            version.optInt("updatetype", 1), latest, version.optString("downloadurl"),
                            version.optString("info"), version.optString("detail"), version.optString("showid")));
                } else {
                    observer.OnVersionSuccess("000000", "已是最新版本",
                            new ClientUpdateInfo(0, latest, null, null, null, null));
                }
            }
        });
    }

    /** Asks for the gray-control value; the reply reaches the listener on the main thread. */
    public void requestGrayControl(final GrayControlListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGrayControl(readData().optString("grayctrl"));
            }
        });
    }

    /**
     * Asks for the notices of the given types (the data file's "notices" list: typeid, msgid,
     * content, actionid and an "extra" object of strings). The reply reaches the observer on the
     * main thread.
     */
    public void requestNotices(final NoticeObserver observer, final ArrayList<String> types, String userId,
            String extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONArray list = readData().optJSONArray("notices");
                if (list == null) {
                    observer.OnNoticeFailure("802", "通知获取失败");
                    return;
                }
                ArrayList<Notice> notices = new ArrayList<Notice>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item == null || (types != null && !types.contains(item.optString("typeid")))) {
                        continue;
                    }
                    Map<String, String> extraInfo = new HashMap<String, String>();
                    JSONObject extras = item.optJSONObject("extra");
                    if (extras != null) {
                        Iterator<String> keys = extras.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            extraInfo.put(key, extras.optString(key));
                        }
                    }
                    notices.add(new Notice(item.optString("typeid"), item.optString("msgid"),
                            item.optString("content"), item.optString("actionid"), extraInfo));
                }
                observer.OnNoticeSuccess("000000", "success", notices.toArray(new Notice[notices.size()]));
            }
        });
    }

    private String currentVersion() {
        if (appVersion != null) {
            return appVersion;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /** Compares dotted numeric versions ("2.10" > "2.9"); a missing version counts as oldest. */
    static int compareVersion(String a, String b) {
        if (a == null || a.length() == 0) {
            return (b == null || b.length() == 0) ? 0 : -1;
        }
        if (b == null || b.length() == 0) {
            return 1;
        }
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? toInt(pa[i]) : 0;
            int y = i < pb.length ? toInt(pb[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static int toInt(String part) {
        int value = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }

    static JSONObject readData() {
        return RequestDispatcher.readJson(dataFile != null ? dataFile : new File(System.getProperty(DATA_FILE_PROPERTY, DEFAULT_DATA_FILE)));
    }
}
