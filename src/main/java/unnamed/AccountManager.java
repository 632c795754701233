/*
 * Keeps the logged-in user's account record and the user's hand-set operator, service plan and
 * attribution, all behind static methods. readAccount serves the account from an in-memory copy
 * and loads it from the account service's object store on first use; saveAccount updates both. The
 * getters and setters for the three user values first check the login state. They then run
 * resetSettingsIfPhoneChanged, so overrides saved for another phone number are cleared. A getter
 * returns the override when it is set and the account's own value otherwise. Upload timing is
 * tracked by storing the day of year of the last operator info upload.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.blc.util.StringUtil;
import com.iflytek.business.account.data.AccountData;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

public class AccountManager {

    /**
     * In-memory copy of the account, shared by readAccount, saveAccount and clearAccount; once it
     * is set, readAccount returns it without reading storage again.
     */
    private static AccountData memoryAccount;
    /**
     * Path of the user_info file in the app files directory; only backupOldAccount assigns it, so
     * readAccountFromSettings, deleteAccountFile and clearAccount depend on that method having
     * run.
     */
    private static String cachePath;
    /**
     * Handler bound to the main thread's looper, so posted work runs on the UI thread.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Timer whose thread is a daemon, so it does not keep the process alive.
     */
    public static Timer timer = new Timer(true);

    /**
     * 获取用户运营商（优先返回用户在UI设置页面手动设置的结果，否则返回账号中的运营商；未登录时返回null）
     */
    public static String getUserOperator() {
        String result = null;
        AccountData account = readAccount();
        // A logged-out user gets null even when an account record is cached.
        if (account != null && isLoggedIn()) {
            // Must run before the override is read, otherwise a value set for a previous phone
            // number would be returned.
            resetSettingsIfPhoneChanged(account);
            //优先获取用户在UI设置中手动设置的值
            result = SettingsManager.getInstance().getString("com.iflytek.mobi.SETTING_USER_SET_OPERATOR");
            // An empty or missing override falls back to the operator stored in the account.
            if (StringUtil.isEmpty(result)) {
                result = account.getOperator();
            }
        }
        return result;
    }

    public static AccountData findSubAccount(String mSubUserId) {
        if (TextUtils.isEmpty(mSubUserId)) {
            return null;
        }
        AccountData account = readAccount();
        if (account != null) {
            List<AccountData> subAccounts = null;
            subAccounts = new ArrayList<AccountData>();
            // Returns the first sub-account whose user id equals the given id; unlike
            // getSubAccountList, this does not check the login state.
            for (AccountData subAccount : account.getSubAccountData()) {
                if (mSubUserId.equals(subAccount.getUserId())) {
                    return subAccount;
                }
            }
        }
        return null;
    }

    /**
     * 获取用户品牌（优先返回用户在UI设置页面手动设置的结果，否则返回账号中的品牌；未登录时返回null）
     */
    public static String getUserBrand() {
        String result = null;
        AccountData account = readAccount();
        if (account != null && isLoggedIn()) {
            resetSettingsIfPhoneChanged(account);
            //优先获取用户在UI设置中手动设置的值
            result = SettingsManager.getInstance().getString("com.iflytek.mobi.SETTING_USER_SERVICE_PLAN");
            if (StringUtil.isEmpty(result)) {
                result = account.getBrand();
            }
        }
        return result;
    }

    /**
     * 是否已有套餐（品牌），手动设置的或账号中的
     */
    public static boolean isServicePlanChosen() {
        // True when either the manual plan or the account's brand is non-empty; false when logged
        // out, because getUserBrand then returns null.
        return !StringUtil.isEmpty(getUserBrand());
    }

    public static boolean setUserOperator(String pOperator) {
        boolean result = false;
        AccountData account = readAccount();
        if (account != null && isLoggedIn()) {
            // Clearing runs before the put, so the new value is kept even when the phone number
            // has just changed.
            resetSettingsIfPhoneChanged(account);
            SettingsManager.getInstance().putString("com.iflytek.mobi.SETTING_USER_SET_OPERATOR", pOperator); //保存
            // Returns false without storing anything when there is no account or nobody is logged
            // in.
            result = true;
        }
        return result;
    }

    public static boolean setUserBrand(String pBrand) {
        boolean result = false;
        AccountData account = readAccount();
        if (account != null && isLoggedIn()) {
            resetSettingsIfPhoneChanged(account);
            SettingsManager.getInstance().putString("com.iflytek.mobi.SETTING_USER_SERVICE_PLAN", pBrand); //保存
            result = true;
        }
        return result;
    }

    public static String getUserId() {
        String result = null;
        AccountData account = readAccount();
        if (account != null && isLoggedIn()) {
            result = account.getUserId();
        }
        return result;
    }

    /**
     * 获取用户归属地（优先返回用户在UI设置页面手动设置的结果，否则返回账号中的归属地；未登录时返回null）
     */
    public static String getUserAttribution() {
        String result = null;
        AccountData account = readAccount();
        if (account != null && isLoggedIn()) {
            resetSettingsIfPhoneChanged(account);
            //优先获取用户在UI设置中手动设置的值
            result = SettingsManager.getInstance().getString("com.iflytek.mobi.SETTING_USER_SET_ATTRIBUTION");
            if (StringUtil.isEmpty(result)) {
                result = account.getAttribution();
            }
        }
        return result;
    }

    public static boolean setUserAttribution(String pAttribution) {
        boolean result = false;
        AccountData account = readAccount();
        if (account != null && isLoggedIn()) {
            resetSettingsIfPhoneChanged(account);
            SettingsManager.getInstance().putString("com.iflytek.mobi.SETTING_USER_SET_ATTRIBUTION", pAttribution); //保存
            result = true;
        }
        return result;
    }

    public static boolean hasCompleteUserInfo() {
        // Each getter re-reads the account and re-runs the phone number check; attribution, brand
        // and operator must all be non-empty.
        return !StringUtil.isEmpty(AccountManager.getUserAttribution())
                && !StringUtil.isEmpty(AccountManager.getUserBrand())
                && !StringUtil.isEmpty(AccountManager.getUserOperator());
    }

    public static void uploadOperatorInfo(Context pContext) {
        AccountData account = readAccount();
        String userAttribution = AccountManager.getUserAttribution();
        String userOperator = AccountManager.getUserOperator();
        String userBrand = AccountManager.getUserBrand();
        // Sends the effective values (override first, account value otherwise), which are null
        // when nobody is logged in.
        AccountBusiness.getInstance(pContext).updateMainCardInfo(pContext, account, userAttribution, userOperator, userBrand);

        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_YEAR);
        // Recording the day of year makes needUploadOperatorInfo return false until the date
        // changes.
        SettingsManager.getInstance().putInt("com.iflytek.mobi.SETTING_LAST_UPLOAD_OPERATOR_INFO_DAY", day);
    }

    public static boolean needUploadOperatorInfo() {
        // The default of -1 never matches a real day of year (1 to 366), so the first run always
        // needs an upload.
        int lastDay = SettingsManager.getInstance().getInt("com.iflytek.mobi.SETTING_LAST_UPLOAD_OPERATOR_INFO_DAY", -1);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        // Only the day number is compared: a last upload on day 45 with today being day 46 gives
        // true, while another call on day 45 gives false.
        if (today != lastDay) {
            return true;
        }

        return false;
    }

    static List<AccountData> getSubAccountList() {
        AccountData account = readAccount();
        List<AccountData> subAccounts = null;
        // Returns null, not an empty list, when there is no account or the user is logged out.
        if (account != null && isLoggedIn()) {
            subAccounts = account.getSubAccountData();
        }
        return subAccounts;
    }

    private static void resetSettingsIfPhoneChanged(AccountData account) {
        String accountPhoneNumber = account.getPhoneNumber();
        String lastAccountPhoneNumber = SettingsManager.getInstance().getString("com.iflytek.mobi.SETTING_LAST_USER_PHONE_NUMBER");
        // An empty phone number also counts as a change, so when the account has no number the
        // overrides are cleared on every call.
        if (StringUtil.isEmpty(accountPhoneNumber) || !accountPhoneNumber.equals(lastAccountPhoneNumber)) {
            clearUserSettings();
            // Storing the current number makes later calls skip the clearing until the account's
            // number differs.
            SettingsManager.getInstance().putString("com.iflytek.mobi.SETTING_LAST_USER_PHONE_NUMBER", accountPhoneNumber);
        }
    }

    private static void clearUserSettings() {
        // Writes empty strings rather than removing the keys; the getters treat empty as unset and
        // fall back to the account values.
        SettingsManager.getInstance().putString("com.iflytek.mobi.SETTING_USER_SET_OPERATOR", "");
        SettingsManager.getInstance().putString("com.iflytek.mobi.SETTING_USER_SERVICE_PLAN", "");
        SettingsManager.getInstance().putString("com.iflytek.mobi.SETTING_USER_SET_ATTRIBUTION", "");
    }

    public static boolean setLoginState(boolean isLogin) {
        boolean serviceAvailable = true;
        // Without the account service nothing is changed and false is returned.
        if (AccountServiceHolder.getService() == null) {
            serviceAvailable = false;
        } else {
            AccountServiceHolder.getService().setLogin(isLogin);
            // Logging out only clears the login flag; the session flag and the login time are
            // written only on login.
            if (isLogin) {
                SettingsManager.getInstance().putBoolean("B_BIS_FLOW_SESSION_VALID", true);
                AccountServiceHolder.getService().setLoginTime(System.currentTimeMillis());
            }
        }
        return serviceAvailable;
    }

    public static boolean isLoggedIn() {
        boolean result = false;
        // No account service is treated as logged out.
        if (AccountServiceHolder.getService() != null) {
            result = AccountServiceHolder.getService().isLogin();
        }
        return result;
    }

    /**
     * 备份文件
     */
    public static void backupOldAccount(Context addContext) {
        String oldCachePath = addContext.getCacheDir().getAbsolutePath() + File.separator + "user_info";
        // cachePath is set on every call, whether or not an old file exists.
        cachePath = addContext.getFilesDir().getAbsolutePath() + File.separator + "user_info";
        File oldCache = new File(oldCachePath);
        boolean oldCacheExists = oldCache.exists();
        Logger.log("AccountDataManager", "method backup|oldCachePath=" + oldCachePath + "is Exist?" + oldCacheExists);
        //旧缓存文件存在时，复制到files目录下，然后删除旧文件
        if (oldCacheExists) {
            // Copying and then deleting moves the file from the cache directory into the files
            // directory.
            FileUtil.copyFile(oldCachePath, cachePath, true);
            FileUtil.deleteFile(oldCachePath);
        }
    }

    /**
     * 保存帐户信息
     */
    public static void saveAccount(AccountData addAccount) {
        Logger.log("AccountDataManager", "method saveAccount" + addAccount + "\n" + AccountServiceHolder.keyPrefix
        );
        // A null account is ignored, and neither the memory copy nor the store is touched.
        if (addAccount != null) {
            memoryAccount = addAccount;
        }
        // The memory copy is updated even when the service is missing; the store under the key
        // prefix plus user_info is written only when the service exists.
        if (addAccount != null && AccountServiceHolder.getService() != null) {
            AccountServiceHolder.getService().saveObject(AccountServiceHolder.keyPrefix + "user_info", addAccount);
        }
    }

    /**
     * 读取帐户信息
     */
    public static AccountData readAccount() {
        AccountData result = null;
        Logger.log("AccountDataManager", "读取到新缓存文件");
        // Without the account service this returns null even if memoryAccount is set.
        if (AccountServiceHolder.getService() != null) {
            Logger.log("AccountDataManager", "method readAccount mAccountMemoryCache ==null?" + (memoryAccount == null));
            if (memoryAccount != null) {
                result = memoryAccount;
            } else {
                Logger.log("AccountDataManager", "读取到 AccountRelaIflysetting 实例");
                // Loads from the service store under the same key that saveAccount writes; a null
                // result leaves memoryAccount null, so the next call tries the store again.
                Object readObj = AccountServiceHolder.getService().readObject(AccountServiceHolder.keyPrefix + "user_info");
                Logger.log("AccountDataManager", "尝试读取路径为" + AccountServiceHolder.keyPrefix);
                Logger.log("AccountDataManager", "method readAccount |mAccountCachPath=" + cachePath + "|readObject ==null?" + (readObj == null));
                if (readObj != null) {
                    Logger.log("AccountDataManager", "读取到 obj");
                    memoryAccount = (AccountData)readObj;
                    result = memoryAccount;
                }
            }
        }
        return result;
    }

    public static AccountData readAccountFromSettings() {
        AccountData result = null;
        Logger.log("AccountDataManager", "method readAccount mAccountMemoryCache ==null?" + (memoryAccount == null));
        // Reads through SettingsManager using cachePath as the key, without consulting or updating
        // memoryAccount.
        Object readObj = SettingsManager.getInstance().getObject(cachePath);
        Logger.log("AccountDataManager", "method readAccount |mAccountCachPath=" + cachePath + "|readObject ==null?" + (readObj == null));
        if (readObj != null) {
            result = (AccountData)readObj;
        }
        return result;
    }

    public static void deleteAccountFile() {
        FileUtil.deleteFile(cachePath);
    }

    /**
     * 清除账号信息
     */
    public static void clearAccount() {
        // Clears the memory copy and the user_info file at cachePath; the copy in the service
        // store is left alone, so readAccount can load it again.
        if (memoryAccount != null) memoryAccount = null;
        if (!TextUtils.isEmpty(cachePath)) FileUtil.deleteFile(cachePath);
    }


    /**
     * 保存当前版本号，并记录灰度版本强制关闭日志（120001）
     */
    public static void checkForceCloseGrayVersion(Context pContext) {
        // Any fixed value other than 4 and 7 takes the first branch; both branches save the
        // current version name before checking.
        if (4 != FixedValues.getFixedValue() && 7 != FixedValues.getFixedValue()) {
            String settingKey = "com.iflytek.mobi.SETTING_LAST_FORCE_CLOSE_120003_GRAY_VERSION";
            // The previous value is read before the put below overwrites it.
            String lastForceCloseGrayVersion = SettingsManager.getInstance().getString(settingKey, "");  //上次保存的版本号
            String currentVersion = AppInfo2.getInstance(pContext).getVersionName(); //当前版本号
            SettingsManager.getInstance().putString(settingKey, currentVersion);
            // In this branch, 120001:1 is recorded only when no version was ever stored before.
            if (TextUtils.isEmpty(lastForceCloseGrayVersion)) {
                StatisticsLogger.getInstance().record("120001:1");
            }
        } else {
            String settingKey = "com.iflytek.mobi.SETTING_LAST_FORCE_CLOSE_120003_GRAY_VERSION";
            String lastForceCloseGrayVersion = SettingsManager.getInstance().getString(settingKey, "");  //上次保存的版本号
            String currentVersion = AppInfo2.getInstance(pContext).getVersionName(); //当前版本号
            SettingsManager.getInstance().putString(settingKey, currentVersion);
            // Here, 120001:0 is recorded each time the version name differs from the last stored
            // one, including the first run, when the stored value is empty.
            if (currentVersion != null && !currentVersion.equals(lastForceCloseGrayVersion)) {
                StatisticsLogger.getInstance().record("120001:0");
            }
        }
    }
}
