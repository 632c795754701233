/*
 * Chooses which SimInfoAdapter class to build and remembers its choices between runs. The
 * constructor first looks up a database row for this device model, then one for the CPU, and loads
 * a stored CacheAdapters object. resolveSimInfoAdapter tries four sources in order: the database
 * row, the cached adapter name, each candidate from the container, and finally
 * DefaultSimInfoAdapter. It records which source won in detectType and adapterFound.
 * resolveOutBoxFlags and resolveCursorModeColumn read or fill the same cache, and
 * saveCacheAdapters must run afterwards to persist it.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.iflytek.common.adaptation.detect.CacheAdapters;
import com.iflytek.common.adaptation.detect.DetectType;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

class AdapterResolver {

    private static final String TAG = AdapterResolver.class.getSimpleName();
    /**
     * Static, so each constructor overwrites it for every instance; the literal applies only until
     * the first resolver is built.
     */
    private static String cacheFilePath = "/data/data/com.iflytek.mobiwallet/files/cache_adapters.txt";
    /**
     * Stays false when resolution falls back to DefaultSimInfoAdapter; resolveOutBoxFlags then
     * returns an empty list and caches nothing.
     */
    private boolean adapterFound;

    private DetectType detectType;
    private CacheAdapters cacheAdapters;
    private Context context;
    private final PreferenceStore store;

    AdapterInfoContainer infoContainer;
    MmsAndCallInfo cachedInfo;

    /**
     * 将检索信息注入到解析器中
     */
    public AdapterResolver(Context context, AdapterInfoContainer infoContainer) {
        this.context = context;
        // Rebuilds the path as the app's files directory plus a separator plus cache_adapters.txt.
        cacheFilePath = context.getFilesDir().getAbsolutePath() + File.separator + "cache_adapters.txt";
        store = PreferencesProvider.getStore(context, "detec");

        this.infoContainer = infoContainer;

        MmsAndCallDao mmsAndCallDaoImp = new MmsAndCallDao(new AdaptationDbHelper(context));
        cachedInfo = mmsAndCallDaoImp.findByModelInfo();
        // The CPU lookup runs only when no model row matched and the API level is above 7.
        if (Build.VERSION.SDK_INT > 7 && cachedInfo == null) {
            cachedInfo = mmsAndCallDaoImp.findByCpuInfo();
        }

        // Loaded last so cacheAdapters is non-null before any resolve method dereferences it.
        readCacheAdapters();
    }

    /**
     * 检索SimInfoAdapter
     */
    public SimInfoAdapter resolveSimInfoAdapter() {

        SimInfoAdapter adapter = null;
        // First choice is the database row. Its simInfo name is appended to the siminfo package
        // and built through ReflectionUtil with the Context constructor. On failure the error is
        // logged and the next source is tried.
        if (cachedInfo != null) {
            try {
                adapter = (SimInfoAdapter) ReflectionUtil.newInstance(
                        "com.iflytek.common.adaptation.siminfo." + cachedInfo.getSimInfo(),
                        new Object[]{context}, new Class[]{Context.class});
                detectType = DetectType.TYPE_LOCAL;
                adapterFound = true;
            } catch (Exception e) {
                Logger.debug(TAG, "", e);
            }
        }

        try {
            // Second choice is the adapter name saved in the cache by an earlier auto detection.
            if (adapter == null && cacheAdapters.getSimInfoAdapter() != null) {
                adapter = (SimInfoAdapter) ReflectionUtil.newInstance(
                        "com.iflytek.common.adaptation.siminfo." + cacheAdapters.getSimInfoAdapter(),
                        new Object[]{context}, new Class[]{Context.class});
                detectType = DetectType.TYPE_AUTO;
                adapterFound = true;
                Logger.debug(TAG, "use cache siminfo");
            }
        } catch (Exception e) {
            Logger.debug(TAG, "", e);
        }

        // Tries each collected name in order and keeps the first whose isReady() is true, saving
        // its simple name in the cache. Null names and classes that fail to load or construct are
        // skipped. getConstructor finds only public constructors, unlike ReflectionUtil's lookup
        // of declared constructors.
        if (adapter == null && infoContainer.getAdapterNames().size() > 0) {
            for (String name : infoContainer.getAdapterNames()) {
                if (name == null) {
                    continue;
                }
                try {
                    String adapterClass = "com.iflytek.common.adaptation.siminfo." + name;
                    Class<?> localClass = Class.forName(adapterClass);
                    Constructor<?> ctor = localClass.getConstructor(Context.class);
                    SimInfoAdapter object = (SimInfoAdapter) ctor.newInstance(context);

                    if (object.isReady()) {
                        detectType = DetectType.TYPE_AUTO;
                        adapter = object;
                        adapterFound = true;
                        cacheAdapters.setSimInfoAdapter(object.getClass().getSimpleName());
                        break;
                    }

                } catch (Exception e) {
                    Logger.debug(TAG, "detectSimInfoAdapter", e);
                }
            }
        }
        // When nothing matched, DefaultSimInfoAdapter is used and adapterFound keeps its earlier
        // value, which is false on a new resolver.
        if (adapter == null) {
            adapter = new DefaultSimInfoAdapter(context);
            detectType = DetectType.TYPE_DEFAULT;
        }
        Logger.debug(TAG, "simInfoAdapter = " + adapter.getClass().getSimpleName());
        return adapter;
    }

    /**
     * 检索OutBoxFlags
     */
    public ArrayList<String> resolveOutBoxFlags() {
        ArrayList<String> outBoxFlags = null;
        // A cached list is returned as it is, even when it is empty.
        if (cacheAdapters.getOutBoxFlags() != null) {
            outBoxFlags = cacheAdapters.getOutBoxFlags();
        } else {
            outBoxFlags = new ArrayList<String>();
            // Keeps, in container order, each candidate column present on the SMS outbox, then
            // adds sim_imsi if present. For example, candidates [sim_id, band] and outbox columns
            // [sim_id, sim_imsi] give [sim_id, sim_imsi].
            if (adapterFound) {
                ArrayList<String> outBoxDualFlags = infoContainer.getColumnNames();
                ArrayList<String> columns = ColumnUtil.getColumns(context, SmsUris.OUTBOX_URI);
                for (int i = 0; i < outBoxDualFlags.size(); i++) {
                    if (columns.contains(outBoxDualFlags.get(i))) {
                        outBoxFlags.add(outBoxDualFlags.get(i));
                    }
                }
                if (columns.contains("sim_imsi")) {
                    outBoxFlags.add("sim_imsi");
                }
                cacheAdapters.setOutBoxFlags(outBoxFlags);
            }
        }

        return outBoxFlags;
    }

    /**
     * 检索有标志的COLUMN（仅Auto Detect方式需要此方法）
     */
    public String resolveCursorModeColumn() {
        String cursorModeColumnName = null;
        if (cacheAdapters.getColumeName() != null) {
            Logger.debug(TAG, "mCursorModeColumnName = " + cacheAdapters.getColumeName());
            cursorModeColumnName = cacheAdapters.getColumeName();
        } else {
            // Checks candidates against the SMS inbox columns without breaking, so the last match
            // wins: with [phonetype, sim_id] both present the result is sim_id. A null result is
            // stored too, so a later call on the same cache scans again.
            ArrayList<String> outBoxDualFlags = infoContainer.getColumnNames();
            ArrayList<String> columns = ColumnUtil.getColumns(context, SmsUris.INBOX_URI);
            for (int i = 0; i < outBoxDualFlags.size(); i++) {
                if (columns.contains(outBoxDualFlags.get(i))) {
                    cursorModeColumnName = outBoxDualFlags.get(i);
                }
            }
            Logger.debug(TAG, "mCursorModeColumnName = " + cursorModeColumnName);
            cacheAdapters.setColumeName(cursorModeColumnName);
        }
        return cursorModeColumnName;
    }

    public DetectType getDetectType() {
        return detectType;
    }

    public boolean isAdapterFound() {
        return adapterFound;
    }

    public void readCacheAdapters() {
        Logger.debug(TAG, "method readCacheAdapter");
        // When the store returns null, a new empty CacheAdapters is used, so resolve methods never
        // see null.
        Object obj = (Object) store.readObject(cacheFilePath);
        cacheAdapters = (CacheAdapters) obj;
        if (cacheAdapters == null) {
            cacheAdapters = new CacheAdapters();
        }
    }

    public void saveCacheAdapters() {
        Logger.debug(TAG, "method saveCacheAdapter");
        // Writes the whole cache object back under the same path; nothing persists until this
        // runs.
        store.writeObject(cacheFilePath, cacheAdapters);
    }
}
