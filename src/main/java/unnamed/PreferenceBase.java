package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Typed settings over one SharedPreferences file. A key never written reads its entry in
 * defaultValues (1/0 read as true/false), else 0, false or null. Objects are serialized to a file
 * of their own under the app's files folder (or at the path given, when absolute).
 */
public class PreferenceBase {
    protected final Map<String, Object> defaultValues = new HashMap<String, Object>();
    private final Context context;
    private final SharedPreferences preferences;

    public PreferenceBase(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private Object read(String key) {
        Object value = preferences.getAll().get(key);
        return value != null ? value : defaultValues.get(key);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        Object value = read(key);
        return value != null ? String.valueOf(value) : defValue;
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        Object value = read(key);
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return value instanceof Number ? ((Number) value).intValue() : defValue;
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        Object value = read(key);
        return value instanceof Number ? ((Number) value).longValue() : defValue;
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    public float getFloat(String key, float defValue) {
        Object value = read(key);
        return value instanceof Number ? ((Number) value).floatValue() : defValue;
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object value = read(key);
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    private File objectFile(String fileName) {
        File file = new File(fileName);
        return file.isAbsolute() ? file : new File(context.getFilesDir(), fileName);
    }

    public void putObject(String fileName, Object obj) {
        ObjectOutputStream out = null;
        try {
            File file = objectFile(fileName);
            file.getParentFile().mkdirs();
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(obj);
        } catch (Exception e) {
            Logger.error("PreferenceBase", "putObject " + fileName, e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                Logger.error("PreferenceBase", "putObject " + fileName, e);
            }
        }
    }

    public Object getObject(String fileName) {
        if (fileName == null || !objectFile(fileName).exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(objectFile(fileName)));
            return in.readObject();
        } catch (Exception e) {
            Logger.error("PreferenceBase", "getObject " + fileName, e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                Logger.error("PreferenceBase", "getObject " + fileName, e);
            }
        }
    }
}
