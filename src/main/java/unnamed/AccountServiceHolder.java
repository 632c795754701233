package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 账户相关设置：每个用户一份存储（登录状态、登录时间、账户对象和按用户保存的设置）。
 * init 之前和 clear 之后，get/getInstance/getService/getSettings 都返回 null。
 */
public class AccountServiceHolder {

    /** 离线登录有效期：7 天 */
    private static final long OFFLINE_LOGIN_VALID_TIME = 7 * 24 * 60 * 60 * 1000L;

    /** 当前用户的键前缀 */
    public static String keyPrefix = "";

    private static AccountServiceHolder instance;

    private final SharedPreferences preferences;

    private AccountServiceHolder(Context context, String userId) {
        preferences = context.getApplicationContext().getSharedPreferences("account_setting_" + userId,
                Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context, String userId) {
        keyPrefix = userId + "_";
        instance = new AccountServiceHolder(context, userId);
    }

    public static AccountServiceHolder get() {
        return instance;
    }

    public static AccountServiceHolder getInstance() {
        return instance;
    }

    public static AccountServiceHolder getService() {
        return instance;
    }

    public static AccountServiceHolder getSettings() {
        return instance;
    }

    /**
     * 清除当前用户的账户设置，使全局账户无效
     */
    public static synchronized void clear() {
        if (instance != null) {
            instance.preferences.edit().clear().commit();
        }
        instance = null;
        keyPrefix = "";
    }

    public void setLogin(boolean login) {
        preferences.edit().putBoolean("B_IS_LOGIN", login).commit();
    }

    public boolean isLogin() {
        return preferences.getBoolean("B_IS_LOGIN", false);
    }

    public void setLoginTime(long time) {
        preferences.edit().putLong("L_LOGIN_TIME", time).commit();
    }

    /**
     * 未登录，或上次登录已超过离线登录有效期
     */
    public boolean isOfflineLoginExpired() {
        long loginTime = preferences.getLong("L_LOGIN_TIME", 0);
        long now = System.currentTimeMillis();
        return !isLogin() || loginTime > now || now - loginTime > OFFLINE_LOGIN_VALID_TIME;
    }

    public void saveObject(String key, Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            Logger.error("AccountServiceHolder", "saveObject " + key, e);
        }
    }

    public Object readObject(String key) {
        String value = preferences.getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.error("AccountServiceHolder", "readObject " + key, e);
            return null;
        }
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public int get(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public float get(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void put(String key, float value) {
        preferences.edit().putFloat(key, value).commit();
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).commit();
    }
}
