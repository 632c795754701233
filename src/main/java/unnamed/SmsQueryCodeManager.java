/*
 * Finds the SMS number and text used to query a reconciliation code. getSmsQueryCode first returns
 * the pair saved from a server query when it belongs to the logged-in user. Otherwise it reads a
 * bundled SQLite database, unpacked from the telephone.zip asset into the app's databases folder,
 * by province, type and brand. saveOnlineMessage, clearOnlineMessageCache and the expiry check
 * share state through SettingsManager keys. A static database handle is opened and closed around
 * each local query.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.blc.util.StringUtil;
import com.iflytek.business.account.data.AccountData;
import com.iflytek.guardstationlib.boss.cmcc.data.SmsInfo;
import com.iflytek.guardstationlib.boss.cmcc.data.TelephonySmsInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * <p>
 *     查询核对码数据辅助类
 * </>
 */
public class SmsQueryCodeManager {

    /***
     * 数据库操作对象
     */
    private static SQLiteDatabase database = null;

    /** The extracted database, in the app's databases folder. */
    private static String dbPath = null;

    /***
     * 查数据库之前，执行的初始化操作
     * 缓存版本不一致或数据库文件不存在时进行解压缩，并保存当前压缩包的版本
     */
    public static void initDatabase (Context context) {
        // Sets the shared dbPath that unzipDatabase and openDatabase read, so this has to run
        // before either of them.
        dbPath = context.getDatabasePath("telephone.db").getPath();
        final String dbVersionKey = "com.iflytek.mobi.SETTING_SMS_CODE_DB_VERSION";
        // The expected version is fixed here; any stored value that differs triggers a fresh
        // extraction.
        final String dbVersion = "1.2";
        final SettingsManager dataCache = SettingsManager.getInstance();
        String storedDbVersion = dataCache.getString(dbVersionKey);

        // On the first run no version is stored, so the version is recorded and the database
        // extracted. Because the version is written before extracting, a failed unzip still leaves
        // a matching version, and the file-existence check in the last branch then extracts again.
        if (storedDbVersion == null) {
            Logger.debug("SmsQueryCodeDataManager", "location database version is null");
            dataCache.putString(dbVersionKey, dbVersion);
            unzipDatabase(context);
        } else if(!storedDbVersion.equals(dbVersion)) {
            Logger.debug("SmsQueryCodeDataManager", "location database current version is " + dbVersion + "cached version is " + storedDbVersion);
            dataCache.putString(dbVersionKey, dbVersion);
            unzipDatabase(context);
        } else {
            Logger.debug("SmsQueryCodeDataManager", "version check is right");
            // The version matches but the file may be gone, so extraction happens again only in
            // that case.
            if (!FileUtil.exists(dbPath)) {
                unzipDatabase(context);
            }
        }
    }

    /***
     * 解压缩
     */
    private static void unzipDatabase(Context context) {
        Logger.debug("SmsQueryCodeDataManager", "unzipDataBase from assets to rom");
        // Any existing file is deleted before extracting, so each extraction starts with no
        // database file at dbPath.
        if (FileUtil.exists(dbPath)) {
            FileUtil.deleteFile(dbPath);
        }

        // An IOException is logged and any partial file is removed, so a later call extracts again.
        // The following lookup then gets null fields if the file cannot be opened.
        try {
            // Extracts into the parent folder of dbPath; the later open finds the database only if
            // the archive places telephone.db there.
            FileUtil.unzip(
                    context.getAssets().open("telephone.zip"),
                    new File(dbPath).getParent()
            );
        } catch (IOException pE) {
            Logger.error("SmsQueryCodeDataManager", pE + "");
            if (FileUtil.exists(dbPath)) {
                FileUtil.deleteFile(dbPath);
            }
        }
    }

    /**
     * 获取查询短信的信息
     */
    public static SmsMessage getSmsQueryCode(Context context, String pProvince, int pType, String pPlanName) {
        SettingsManager dataCache = SettingsManager.getInstance();

        AccountData accountData = AccountManager.readAccount();
        String cachedCode = dataCache.getString("com.iflytek.mobi.SETTING_ONLINE_MESSAGE_DB_CODE");
        String cachedNumber = dataCache.getString("com.iflytek.mobi.SETTING_ONLINE_MESSAGE_DB_NUMBER");

        // The saved pair is used only when the user is logged in, the user ID and both saved
        // strings are non-empty, and the ID equals the one stored with them. For example, after
        // another user logs in the IDs differ and the local database is queried instead.
        if (AccountManager.isLoggedIn()
                && accountData != null
                && !StringUtil.isEmpty(accountData.getUserId())
                && !StringUtil.isEmpty(cachedCode)
                && !StringUtil.isEmpty(cachedNumber)) {
            String lastQueryUserId = dataCache.getString("com.iflytek.mobi.SETTING_ONLINE_MESSAGE_DB_LAST_QUERY_UID");
            if (!StringUtil.isEmpty(lastQueryUserId) && accountData.getUserId().equals(lastQueryUserId)) {
                // Arguments go in number-then-code order, matching SmsMessage(number, message) in
                // queryLocalCode.
                return new SmsMessage(cachedNumber, cachedCode);
            }
        }

        // Reached whenever any of the checks above fails.
        return queryLocalCode(context, pProvince, pType, pPlanName);
    }

    /**
     * 数据过期时在线查询短信的数据库
     */
    public static void checkOnlineMessageDb(Context pContext) {
        Logger.info("SmsQueryCodeDataManager", "methodName: checkQueryOnlineMessageDb");
            // Sends a request only when nothing has been saved yet or the last save is more than
            // 12 hours old.
            if (isOnlineMessageDbExpired()) {
                String uBrand = AccountManager.getUserBrand();
                String uOperator = AccountManager.getUserOperator();
                TelephonyFlowManager.getInstance(pContext).queryFlow(pContext, AccountManager.readAccount(), uBrand, uOperator);
            }
    }

    /**
     * 强制在线查询短信的数据库
     */
    public static void forceQueryOnlineMessageDb(Context pContext) {
        Logger.info("SmsQueryCodeDataManager", "methodName: forceQueryOnlineMessageDb");
        // Sends the same request as checkOnlineMessageDb but without the expiry check.
        String uBrand = AccountManager.getUserBrand();
        String uOperator = AccountManager.getUserOperator();
        TelephonyFlowManager.getInstance(pContext).queryFlow(pContext, AccountManager.readAccount(), uBrand, uOperator);
    }

    /***
     * 将从服务器查询的短信数据写入共享缓存
     */
    public static void saveOnlineMessage(TelephonySmsInfo pInfo) {
        if (pInfo == null) {
            return;
        }
        List<SmsInfo> smsList = pInfo.getSmsInfoList();
        if (smsList != null && smsList.size() > 0) {
            // Only the first entry of the list is considered.
            SmsInfo info = smsList.get(0);
            AccountData data = AccountManager.readAccount();
            // Saves only when the entry belongs to the logged-in user: its userid must equal the
            // account's user ID, and both phone and content must be non-empty. Otherwise nothing
            // is written and the earlier values stay.
            if (data != null && AccountManager.isLoggedIn()
                    && !StringUtil.isEmpty(data.getUserId())
                    && info != null && data.getUserId().equals(info.getUserid())
                    && !StringUtil.isEmpty(info.getReqphone())
                    && !StringUtil.isEmpty(info.getMsgcontent())) {
                SettingsManager dataCache = SettingsManager.getInstance();
                dataCache.putString("com.iflytek.mobi.SETTING_ONLINE_MESSAGE_DB_CODE", info.getMsgcontent());
                dataCache.putString("com.iflytek.mobi.SETTING_ONLINE_MESSAGE_DB_NUMBER", info.getReqphone());
                //存放查询的时间
                dataCache.putLong("com.iflytek.mobi.SETTING_ONLINE_MESSAGE_DB_LAST_QUERY_TIME", System.currentTimeMillis());
                //存放查询时的用户ID
                dataCache.putString("com.iflytek.mobi.SETTING_ONLINE_MESSAGE_DB_LAST_QUERY_UID", data.getUserId());
            }
        }
    }


    /**
     *  清除从服务器下载到共享缓存中的短信信息
     */
    public static void clearOnlineMessageCache() {
        SettingsManager dataCache = SettingsManager.getInstance();
        // Clears the user ID, code and number but leaves the last query time, so
        // isOnlineMessageDbExpired still measures from the previous save.
        dataCache.putString("com.iflytek.mobi.SETTING_ONLINE_MESSAGE_DB_LAST_QUERY_UID", null);
        dataCache.putString("com.iflytek.mobi.SETTING_ONLINE_MESSAGE_DB_CODE", null);
        dataCache.putString("com.iflytek.mobi.SETTING_ONLINE_MESSAGE_DB_NUMBER", null);
    }

    /**
     * 检测在线查询核对码的数据是否过期（未查询过或超过12小时）
     */
    private static boolean isOnlineMessageDbExpired() {
        final long defaultTime = 0l;
        long lastQueryTime = SettingsManager.getInstance().getLong("com.iflytek.mobi.SETTING_ONLINE_MESSAGE_DB_LAST_QUERY_TIME", defaultTime);
        // A stored time equal to the default 0 means no query has been saved.
        if (defaultTime == lastQueryTime) {
            return true;
        }
        // The limit is 12 hours in milliseconds, 1000*60*60*12 = 43,200,000. A save 13 hours ago
        // gives 46,800,000, which is larger, so the data counts as expired. A clock set back
        // before the save gives a negative difference, so the data counts as fresh.
        long timeLimit = 1000L * 60 * 60 * 12;
        if (System.currentTimeMillis() - lastQueryTime > timeLimit) {
            return true;
        }
        return false;
    }

    /**
     * 在本地数据库中获取查询的短信信息
     * @param pProvince 地区
     * @param pType 类型
     * @param pPlanName 品牌
     * @return SmsMessage 返回封装的数据信息
     */
    private static SmsMessage queryLocalCode(Context context, String pProvince, int pType, String pPlanName)
    {
        // Runs the version and file check on every query, so a missing database file is restored
        // before opening.
        initDatabase(context);

        // The returned handle is ignored and the static field is used below; if opening failed it
        // is null, rawQuery throws, and the catch logs the error.
        openDatabase();

        Cursor cursor = null;
        String number = null;
        String message = null;

        String sql = "select number,message from t_reconciliation_code where province= ?  and type= ?  and brand= ? ";

        try {
            // Type is bound as a string, and all three values must match a row exactly.
            cursor = database.rawQuery(sql, new String[]{pProvince, String.valueOf(pType), pPlanName});

            if (cursor == null) {
                Logger.debug("SmsQueryCodeDataManager", "query SmsQueryCode cursor is null");
            } else if (cursor.getCount() == 0 ) {
                Logger.debug("SmsQueryCodeDataManager", "query SmsQueryCode cursor size is 0");
            } else if (cursor.moveToFirst()) {
                // Only the first matching row is read.
                number = cursor.getString(cursor.getColumnIndex("number"));
                message = cursor.getString(cursor.getColumnIndex("message"));
            }
        } catch (Exception e) {
            Logger.error("SmsQueryCodeDataManager", e + "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed after every query, so each call opens it again.
            closeDatabase();
        }

        // Always returns an object; with no matching row or any error, both fields are null.
        return new SmsMessage(number, message);
    }

    /**
     * 以只读方式打开本地的数据库，已打开时直接返回
     */
    private static SQLiteDatabase openDatabase() {
        try {
            // Reuses an already open handle; if opening fails, the error is logged and null is
            // returned.
            if (database == null) {
                database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            }
        } catch (Exception e) {
            Logger.error("SmsQueryCodeDataManager", e + "");
        }
        return database;
    }

    /**
     * 关闭数据库
     */
    private static void closeDatabase() {
        try {
            if (database != null) {
                database.close();
                // Reset to null so that the next openDatabase call opens the file again.
                database = null;
            }
        } catch (Exception e) {
            Logger.error("SmsQueryCodeDataManager", e + "");
        }
    }
}
