/*
 * Decides when to ask the server for update information, and announces a newer version through a
 * status-bar notification. checkVersionUpdate runs only while a network connection exists. It
 * requests a check when no update info is held locally or when the held version differs from the
 * last processed version. The result comes back through onUpdateFound, which posts the
 * notification only if isNeedShowUpdate passes. The processed version is kept in settings and
 * seeded with the installed version name on first use.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.iflytek.mobiflow.R;
import com.iflytek.mobiflow.base.blc.operation.entities.UpdateInfo;
import com.iflytek.mobiflow.base.blc.operation.entities.UpdateType;

import java.util.Calendar;

/**
 * 负责版本显示 只要负责使用Notification方式更新
 */
public class VersionUpdateNotifier implements VersionUpdater.UpdateCallback {
    private static VersionUpdateNotifier instance = null;

    /**
     * A fixed id derived from a constant string's hashCode, so each post replaces the previous
     * notice under the same tag.
     */
    private final static int notificationId = "IflyNotificationIdSet.APP_VERSION_UPDATE".hashCode();

    private Context context;

    public static VersionUpdateNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new VersionUpdateNotifier(context);
        }

        return instance;
    }

    private VersionUpdateNotifier(Context context) {
        this.context = context;
    }

    public void checkVersionUpdate() {
        if (NetworkUtil.getInstance(context).isConnected()) {
            // 版本检测
            UpdateInfo updateInfo = VersionUpdater.getInstance(context).getUpdateInfo();
            if (updateInfo == null) {
                // 当前本地没有升级信息，向服务器请求升级信息
                VersionUpdater.getInstance(context).checkVersion(1, this, true);
            } else {
                // 1.1 检查是否有与已处理版本不同的版本
                String updateVersion = updateInfo.getUpdateVersion();
                String oldVersion = getOldVersion();
                // A null held version also triggers a new server check.
                if (updateVersion == null || !oldVersion.equals(updateVersion)) {
                    VersionUpdater.getInstance(context).checkVersion(1, this, true);
                }

            }
        } else {
            Logger.debug("NotificationVersionUpdate", "Not Connect Network");
        }
    }

    public boolean isNeedShowUpdate(UpdateInfo info) {
        // Example: a type other than NoNeed, show id "2001" and version "3.1", while the processed
        // version is "3.0", at 15:00, is shown; the same info at 23:00, or with processed version
        // "3.1", is not.
        if (info == null || info.getUpdateType() == null || info.getUpdateVersion() == null) {
            Logger.debug("NotificationVersionUpdate", "isNeedShowUpdate updateinfo is null");
            return false;
        }
        if (info.getUpdateType() == UpdateType.NoNeed) {
            Logger.debug("NotificationVersionUpdate", "isNeedShowUpdate UpdateType.NoNeed");
            return false;
        } else if (!"2001".equals(info.getUpdateShowId())) {
            Logger.debug("NotificationVersionUpdate", "isNeedShowUpdate UpdateShowId.Home_SHOW_TYPE");
            return false;
        }

        String oldVersion = getOldVersion();
        // A version equal to the processed one is never announced; because getOldVersion seeds the
        // value with the installed version, the running version itself does not trigger a notice.
        if (oldVersion.equals(info.getUpdateVersion())) {
            Logger.debug("NotificationVersionUpdate", "isNeedShowUpdate UpdateVersion.oldVersion");
            return false;
        }

        if (!isCurrentTimeShow()) {
            Logger.debug("NotificationVersionUpdate", "isNeedShowUpdate show time is error");
            return false;
        }

        return true;
    }

    public String getOldVersion() {
        String oldVersion = SettingsManager.getInstance().getString("com.iflytek.mobiIFLY_NOTIFICATION_HISTORY_PROCESSED_VERSION");
        // Only the first call with no stored value writes the installed version; later calls
        // return the stored one.
        if (oldVersion == null) {
            String currentVersion = AppInfo2.getInstance(context).getVersionName();
            oldVersion = currentVersion;
            SettingsManager.getInstance().putString("com.iflytek.mobiIFLY_NOTIFICATION_HISTORY_PROCESSED_VERSION",
                    currentVersion);
        }
        return oldVersion;
    }

    /**
     * 判断当前时间是否可以显示
     */
    protected static boolean isCurrentTimeShow() {
        // 默认是十点之后不显示，八点之前不显示。
        boolean ret = true;

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Notices are suppressed from 22:00 through 07:59, so only hours 8 to 21 pass.
        if (hour >= 22 || hour < 8) {
            Logger.debug("NotificationVersionUpdate", "-------->> current time is in 22:00~08:00");
            ret = false;
        }

        Logger.debug("NotificationVersionUpdate", "isCurrentTimeShow() | " + ret);

        return ret;
    }

    private void showUpdateNotification(String notice, String updateVersion) {
        NotificationManager mNotiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first removes any earlier update notice before the new one is posted.
        mNotiManager.cancel("NotificationVersionUpdate", notificationId);

        // 版本升级的通告条设置
        Notification mNotification = new Notification(R.drawable.ic_launcher, notice, System.currentTimeMillis());
        // FLAG_AUTO_CANCEL dismisses the notice when the user taps it.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;

        // 版本升级的Intent
        Intent clickIntent = new Intent("com.iflytek.mobiflow.CLICK_VERSION_UPDATE_NOTIFICATION_ACTION");
        clickIntent.putExtra("NEED_UPDATE_VERSION", updateVersion);
        // The click and dismiss broadcasts both carry the version under "NEED_UPDATE_VERSION";
        // FLAG_CANCEL_CURRENT replaces older PendingIntents, so the extra always holds the version
        // being shown.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, R.string.app_name, clickIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mNotification.contentIntent = contentIntent;
        mNotification.extras.putCharSequence(Notification.EXTRA_TITLE,
                context.getString(R.string.linxi_notification_update_version_title));
        mNotification.extras.putCharSequence(Notification.EXTRA_TEXT, notice);

        // 消除版本更新
        Intent deleteIntent = new Intent("com.iflytek.mobiflow.CLEAR_VERSION_UPDATE_NOTIFICATION_ACTION");
        deleteIntent.putExtra("NEED_UPDATE_VERSION", updateVersion);
        PendingIntent deletePIntent = PendingIntent.getBroadcast(context, 0, deleteIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mNotification.deleteIntent = deletePIntent;

        mNotiManager.notify("NotificationVersionUpdate", notificationId, mNotification);
    }

    @Override
    public void onUpdateFound(UpdateInfo info) {
        Logger.debug("NotificationVersionUpdate", "onVersionCheckResult");

        if (isNeedShowUpdate(info)) {
            String updateInfo = info.getUpdateInfo();

            String updateVersion = info.getUpdateVersion();
            showUpdateNotification(updateInfo, updateVersion);
        }

    }

    @Override
    public void onCheckFailed(int errorCode) {
        Logger.error("NotificationVersionUpdate", "onVerionCheckError");
    }
}
