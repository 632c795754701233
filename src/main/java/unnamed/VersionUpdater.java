/*
 * Checks for app updates through UpdateChecker, keeps the latest result and decides when to show
 * the update dialog. At construction the singleton restores the last check time and a cached
 * UpdateInfo from SettingsManager. checkVersion sends a request with this object as observer.
 * OnVersionSuccess rebuilds updateInfo under lock, stores it as a '^'-joined string, records the
 * check time and notifies the current callback. isNeedShowUpdate and showNewVersion share a
 * last-show timestamp that spaces out dialog displays.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.blc.util.StringUtil;
import com.iflytek.blc.version.ClientUpdateInfo;
import com.iflytek.blc.version.VersionObserver;
import com.iflytek.mobiflow.base.blc.operation.entities.UpdateInfo;
import com.iflytek.mobiflow.base.blc.operation.entities.UpdateType;
import com.iflytek.mobiflow.business.versionupdate.UpdateDialog;

import java.text.SimpleDateFormat;

public class VersionUpdater extends ContextBinder implements VersionObserver {

    public interface UpdateCallback {
        void onUpdateFound(UpdateInfo updateInfo);
        void onCheckFailed(int errorCode);
    }

    /**
     * Replaced on every checkVersion or setListener call, so only the most recent callback gets
     * results.
     */
    private UpdateCallback listener;
    /**
     * Milliseconds of the last successful server reply; it is persisted and compared with a
     * one-day window in checkVersion.
     */
    private long lastCheckTime;
    /**
     * Guards the replacement of updateInfo and its reads in isNeedShowUpdate and getUpdateInfo.
     */
    private Object lock;
    private static volatile VersionUpdater instance;

    private SettingsManager configStore;
    private UpdateInfo updateInfo;

    /**
     * The context from the first call is the one bound; later contexts are ignored.
     */
    public static VersionUpdater getInstance(Context ctx) {
        if (VersionUpdater.instance == null) {
            synchronized (VersionUpdater.class) {
                if (VersionUpdater.instance == null) {
                    VersionUpdater.instance = new VersionUpdater(ctx);
                }
            }
        }
        return VersionUpdater.instance;
    }

    private VersionUpdater(Context context) {
        this.lastCheckTime = 0L;
        this.lock = new Object();
        // Binds the context through ContextBinder; the inherited context field is what
        // checkVersion passes to UpdateChecker.
        this.attachContext(context);
        this.configStore = SettingsManager.getInstance();
        this.updateInfo = new UpdateInfo();
        // restoreFromCache writes into this.updateInfo, which is the same object just created, so
        // the cached values fill it in place.
        this.loadSavedVersion(this.updateInfo);
    }

    /**
     * Restore result from cache
     *
     * @param info
     */
    private void loadSavedVersion(UpdateInfo info) {
        lastCheckTime = configStore.getLong("com.iflytek.mobiLAST_GET_VERSION");
        restoreFromCache(configStore.getString("com.iflytek.mobiLAST_VERSION_CACHE"));
        // A saved time later than now is clamped to now, so the next automatic check cannot be put
        // off beyond one day from now.
        if (lastCheckTime > System.currentTimeMillis()) {
            Logger.log("BlcVersionAdapter", "loadSaveRunVersion date error, reset to now.");
            lastCheckTime = System.currentTimeMillis();
        }
        // The timestamp is formatted only when logging is on, which avoids building a formatter
        // otherwise.
        if (Logger.isLoggingEnabled()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = format.format(lastCheckTime);
            Logger.log("BlcVersionAdapter", "loadSaveRunVersion time=" + time);
        }
    }

    private void restoreFromCache(String cacheVersion) {
        if (cacheVersion != null) {
            try {
                // fields are joined with a literal '^', which must be escaped for the regex
                String[] splitVersion = cacheVersion.split("\\^");
                if (splitVersion != null && splitVersion.length > 0) {
                    for (int i = 0; i < splitVersion.length; i++) {
                        // split drops trailing empty strings, so "u^Recommend^2.0^^^" yields only
                        // three parts. Empty parts after index 1 are skipped and leave those
                        // fields unset; parts 0 and 1 are always applied.
                        if (i > 1 && splitVersion[i].length() == 0) {
                            // an empty text field was null when cached
                            continue;
                        }
                        if (i == 0) {
                            updateInfo.setDownloadUrl(splitVersion[i]);
                        } else if (1 == i) {
                            // Text other than the NoNeed or Force names, including empty text,
                            // becomes Recommend.
                            updateInfo.setUpdateType(parseUpdateType(splitVersion[i]));
                        } else if (2 == i) {
                            updateInfo.setUpdateVersion(splitVersion[i]);
                        } else if (3 == i) {
                            updateInfo.setUpdateInfo(splitVersion[i]);
                        } else if (4 == i) {
                            updateInfo.setUpdateDetail(splitVersion[i]);
                        } else if (5 == i) {
                            updateInfo.setUpdateShowId(splitVersion[i]);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("BlcVersionAdapter", "", e.fillInStackTrace());
            }
        }
    }

    /**
     * Build the cache string of an update result
     *
     * @param info Update information
     */
    private String toCacheString(UpdateInfo info) {
        // Builds the format restoreFromCache reads: fields joined with '^', null fields left empty.
        // Example: url "u", version "2.0", other text fields null gives "u^" + type text + "^2.0^^^".
        String cacheString;
        if (info == null) {
            cacheString = null;
        } else {
            StringBuilder cached = new StringBuilder();
            String url = info.getDownloadUrl();
            String type = info.getUpdateType().toString();
            String updateVersion = info.getUpdateVersion();
            String updateInfo = info.getUpdateInfo();
            String updateDetail = info.getUpdateDetail();
            String updateShowId = info.getUpdateShowId();
            if (url != null) {
                cached.append(url);
            }
            if (type != null) {
                cached.append("^").append(type);
            }
            // Every field after the type gets its separator even when null, so positions 2 to 5
            // stay fixed for restoreFromCache.
            cached.append("^");
            if (updateVersion != null) {
                cached.append(updateVersion);
            }
            cached.append("^");
            if (updateInfo != null) {
                cached.append(updateInfo);
            }
            cached.append("^");
            if (updateDetail != null) {
                cached.append(updateDetail);
            }
            cached.append("^");
            if (updateShowId != null) {
                cached.append(updateShowId);
            }
            cacheString = cached.toString();
        }
        return cacheString;
    }

    /**
     * Convert to upgrade type
     *
     * @param type String
     * @return UpdateType
     */
    private UpdateType parseUpdateType(String type) {
        // Example: null gives NoNeed, "Force" in its exact enum text gives Force, and "abc" gives
        // Recommend.
        return type == null ? UpdateType.NoNeed : (
                type.equals(UpdateType.NoNeed.toString()) ? UpdateType.NoNeed : (
                        type.equals(UpdateType.Force.toString()) ? UpdateType.Force : UpdateType.Recommend
                )
        );
    }

    private void applyServerVersion(ClientUpdateInfo info) {
        // Set before the lock and persisted after it, so the check counts as done even though the
        // cache write sits in between.
        lastCheckTime = System.currentTimeMillis();
        synchronized (lock) {
            // A new object replaces the old one, so a reference obtained earlier from
            // getUpdateInfo never changes underneath its holder.
            updateInfo = new UpdateInfo();
            // Empty server strings leave the matching field unset instead of storing "".
            if (!TextUtils.isEmpty(info.getDownloadUrl())) {
                updateInfo.setDownloadUrl(info.getDownloadUrl());
            }
            updateInfo.setUpdateType(toUpdateType(info.getUpdateType()));
            if (!TextUtils.isEmpty(info.getUpdateVersion())) {
                updateInfo.setUpdateVersion(info.getUpdateVersion());
            }
            if (!TextUtils.isEmpty(info.getUpdateInfo())) {
                updateInfo.setUpdateInfo(info.getUpdateInfo());
            }
            if (!TextUtils.isEmpty(info.getUpdateDetail())) {
                updateInfo.setUpdateDetail(info.getUpdateDetail());
            }
            if (!TextUtils.isEmpty(info.getShowId())) {
                updateInfo.setUpdateShowId(info.getShowId());
            }
            Logger.debug("BlcVersionAdapter", "updateinfo url = " + updateInfo.getDownloadUrl() + " updateinfo updatetype =  updateinfo version = " + updateInfo.getUpdateVersion() + updateInfo.getUpdateType().toString() + " updateinfo detail = " + updateInfo.getUpdateDetail() + " updateinfo showid = " + updateInfo.getUpdateShowId() + " updateinfo info = " + updateInfo.getUpdateInfo());
            // Written while still holding the lock, so the cached string matches the object now in
            // updateInfo.
            this.configStore.putString("com.iflytek.mobiLAST_VERSION_CACHE", this.toCacheString(this.updateInfo));
        }
        this.configStore.putLong("com.iflytek.mobiLAST_GET_VERSION", this.lastCheckTime);
    }

    public void checkVersion(int autoType, UpdateCallback listener, boolean updateType) {
        this.listener = listener;
        // For autoType 1, a true updateType always requests. Otherwise a request goes out only
        // when TimeUtil.isWithinInterval reports false for a one-day, 86,400,000 ms window since
        // lastCheckTime; else it is only logged. Any other autoType always requests with false.
        if (1 == autoType) {
            if (updateType) {
                UpdateChecker.getInstance(this.context).requestVersion(this, true);
            } else if (!TimeUtil.isWithinInterval(System.currentTimeMillis(), this.lastCheckTime, 86400000L)) {
                UpdateChecker.getInstance(this.context).requestVersion(this, true);
            } else {
                Logger.debug("BlcVersionAdapter", "checkVersion update check less than one day");
            }
        } else {
            UpdateChecker.getInstance(this.context).requestVersion(this, false);
        }
    }

    public boolean isNeedShowUpdate() {
        synchronized (lock) {
            boolean needShow;
            if (this.updateInfo == null || this.updateInfo.getUpdateType() == null) {
                Logger.debug("BlcVersionAdapter", "isNeedShowUpdate updateinfo is null");
                needShow = false;
            } else if (this.updateInfo.getUpdateType() == UpdateType.NoNeed) {
                Logger.debug("BlcVersionAdapter", "isNeedShowUpdate UpdateType.NoNeed");
                needShow = false;
            } else {
                SettingsManager settings = SettingsManager.getInstance();
                int interval_day;
                long lastShowtime = settings.getLong("com.iflytek.mobiIFLY_LAST_SHOW_UPDATE_TIME");
                long timeNow = System.currentTimeMillis();
                // Whole days since the last show, used only in the log line below; 36 hours gives
                // 1.
                interval_day = (int) ((timeNow - lastShowtime) / 86400000);
                // Force always shows. Other types are suppressed while within the configured
                // number of days, default 1, times 86,400,000 ms; a setting of 3 gives 259,200,000
                // ms.
                if (TimeUtil.isWithinInterval(timeNow, lastShowtime, this.configStore.getInt("com.iflytek.mobiAUTO_SHOW_UPDATE_INTERVAL_DAY", 1) * 86400000L) && this.updateInfo.getUpdateType() != UpdateType.Force) {
                    Logger.debug("BlcVersionAdapter", "isNeedShowUpdate interval_day=" + interval_day);
                    needShow = false;
                } else {
                    needShow = true;
                }
            }
            return needShow;
        }
    }

    public boolean isHomeShowId() {
        boolean isHome = true;
        // The result is true when StringUtil.isEmpty reports the show id empty or when it equals
        // "2002"; any other id gives false.
        if (!StringUtil.isEmpty(this.updateInfo.getUpdateShowId())) {
            if (!this.updateInfo.getUpdateShowId().equals("2002")) {
                Logger.debug("BlcVersionAdapter", "isNeedShowUpdate update showid not home");
                isHome = false;
            }
        }
        return isHome;
    }

    public UpdateInfo getUpdateInfo() {
        UpdateInfo updateInfo;
        synchronized (lock) {
            // Returns the shared object itself under the lock, not a copy.
            updateInfo = this.updateInfo;
        }
        return updateInfo;
    }

    /**
     * Synchronized on this instance, which is a different monitor from lock.
     */
    public synchronized void showNewVersion(Context ctx) {
        Logger.info("BlcVersionAdapter", "methodName: showNewVersion");
        Intent intent = new Intent(ctx, UpdateDialog.class);
        // FLAG_ACTIVITY_NEW_TASK is set, so ctx need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("launch_type", 1);
        ctx.startActivity(intent);
        // Recording the show time starts the suppression interval that isNeedShowUpdate checks.
        SettingsManager.getInstance().putLong("com.iflytek.mobiIFLY_LAST_SHOW_UPDATE_TIME", System.currentTimeMillis());
    }

    @Override
    public void OnVersionSuccess(String statusCode, String info, ClientUpdateInfo updateInfo) {
        Logger.debug("BlcVersionAdapter", "methodName: OnVersionSuccess Info : statusCode = " + statusCode);
        // With a null updateInfo neither the state nor the callback is touched.
        if (updateInfo != null) {
            this.applyServerVersion(updateInfo);
            if (this.listener != null) {
                this.listener.onUpdateFound(this.updateInfo);
            }
        }
    }

    @Override
    public void OnVersionFailure(String errorCode, String info) {
        Logger.debug("BlcVersionAdapter", "methodName: OnVersionFailure Info : errorCode = " + errorCode);
        if (this.listener != null) {
            try {
                // A non-numeric errorCode throws NumberFormatException, which is logged instead of
                // reaching onCheckFailed. The catch also covers exceptions thrown by the callback
                // itself.
                this.listener.onCheckFailed(Integer.parseInt(errorCode));
            } catch (Exception e) {
                Logger.error("BlcVersionAdapter", "", e.fillInStackTrace());
            }
        }
    }

    /**
     * Server codes 0, 1 and 2 map to NoNeed, Recommend and Force; any other value, such as 3,
     * falls back to NoNeed.
     */
    private UpdateType toUpdateType(int type) {
        UpdateType updateType = UpdateType.NoNeed;
        switch (type) {
            case 0:
                updateType = UpdateType.NoNeed;
                break;
            case 1:
                updateType = UpdateType.Recommend;
                break;
            case 2:
                updateType = UpdateType.Force;
                break;
        }
        return updateType;
    }

    /**
     * Sets the same field that checkVersion overwrites on each call.
     */
    public void setListener(UpdateCallback listern) {
        this.listener = listern;
    }
}
