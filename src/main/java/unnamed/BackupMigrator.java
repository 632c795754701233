/*
 * Copies the main account from its old settings location into account storage once, for app
 * version codes above 1149. runBackupIfNeeded checks a "B_SET_HAS_BACKUP" flag in
 * AccountServiceHolder, so that holder must already be initialised. It sets the flag after
 * copying, so the migration runs at most once per account store.
 */
package unnamed;

import android.content.Context;

import com.iflytek.business.account.data.AccountData;

public class BackupMigrator {

    private Context context;

    private static BackupMigrator instance;

    /**
     * Only the first caller's context is kept.
     */
    public static BackupMigrator getInstance(Context context) {
        if (instance == null) {
            instance = new BackupMigrator(context);
        }
        return instance;
    }

    private BackupMigrator(Context context) {
        this.context = context;
    }

    public void runBackupIfNeeded() {
        if (needsBackup()) {
            backupAccount();
            // Set only after backupAccount returns, so an exception during the copy leaves the
            // flag false and the backup is tried again on the next call.
            AccountServiceHolder.getInstance().setBoolean("B_SET_HAS_BACKUP", true);
        }
    }

    private boolean needsBackup() {
        boolean hasBackUp = AccountServiceHolder.getInstance().getBoolean("B_SET_HAS_BACKUP");
        int currentVersion = AppInfo2.getVersionCode(context);
        // Requires both a version code strictly greater than 1149 and no earlier backup.
        return 1149 < currentVersion && !hasBackUp;
    }


    // 备份账户信息
    private void backupAccount() {
        // 读取配置中的账户信息作为主Account
        AccountData mainAccount = AccountManager.readAccountFromSettings();
        // 保存到账户存储中
        AccountManager.saveAccount(mainAccount);
        // 删除旧的存取位置的账户文件
        AccountManager.deleteAccountFile();
    }
}
