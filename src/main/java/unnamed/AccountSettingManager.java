/*
 * Keeps the current account's user id in shared settings and binds the account-scoped settings
 * store to it. initForMainAccount reads the saved account and, if one exists, records its id under
 * "S_SET_LAST_USER_ID", initialises AccountServiceHolder for that id and runs the backup
 * migration. restoreLastUser later rebuilds the same binding from that recorded id alone.
 * clearAccount undoes both the stored account and the recorded id, so a later restoreLastUser
 * returns false.
 */
package unnamed;

import android.content.Context;

import com.iflytek.business.account.data.AccountData;

public class AccountSettingManager {
    private static AccountSettingManager instance;


    private AccountServiceHolder settings;

    /**
     * Lazily created on first call, with no locking.
     */
    public static AccountSettingManager getInstance() {
        if (instance == null) {
            instance = new AccountSettingManager();
        }
        return instance;
    }


    /**
     * 获取已保存的账户信息
     * 如果有已登录的账户，则使用该账户作为全局变量
     *
     * @param context
     */
    public void initForMainAccount(Context context) {
        AccountData storedAccount = AccountManager.readAccountFromSettings();
        Logger.info("FlowAccountRelaIflySettingManager", "读取账户信息");
        if (storedAccount != null) {
            // Recorded first so that restoreLastUser can rebind to this user on a later start,
            // even without reading the account again.
            SettingsManager.getInstance().putString("S_SET_LAST_USER_ID", storedAccount.getUserId());
            Logger.info("FlowAccountRelaIflySettingManager", "初始化时的 UserID=" + storedAccount.getUserId());
            // The holder must be initialised before getInstance is read and before the migrator
            // runs, because the migrator reads and writes flags through
            // AccountServiceHolder.getInstance().
            AccountServiceHolder.init(context, storedAccount.getUserId());
            settings = AccountServiceHolder.getInstance();
            BackupMigrator.getInstance(context).runBackupIfNeeded();
        }
    }

    /**
     * 尝试恢复最后的登录账户作为全局变量
     * @param context
     * @return 成功恢复返回true，否则返回false
     */
    public boolean restoreLastUser(Context context) {
        String lastUserId = SettingsManager.getInstance().getString("S_SET_LAST_USER_ID", "");
        Logger.info("FlowAccountRelaIflySettingManager", "获取上次登录的 userid=" + lastUserId);
        // An empty string is both the default for a missing key and the sign that no user is
        // bound, so nothing is initialised.
        if ("".equals(lastUserId)) {
            return false;
        } else {
            AccountServiceHolder.init(context, lastUserId);
            settings = AccountServiceHolder.getInstance();
            return true;
        }
    }


    /**
     * 清除账户信息，使全局账户变量无效
     */
    public void clearAccount() {
        AccountManager.setLoginState(false);
        // Removing the id here makes any later restoreLastUser return false until
        // initForMainAccount records a new one.
        SettingsManager.getInstance().remove("S_SET_LAST_USER_ID");
        // 清除账户
        AccountManager.clearAccount();
        // 清除夜间模式设置
        SettingsManager.getInstance().remove("com.iflytek.mobi.NIGHT_MODE_SWITCH");
        // 清除服务层的账户设置
        AccountServiceHolder.clear();
    }

}
