package unnamed;

import android.content.SharedPreferences;

/**
 * 按名字分开的小存储
 */
public class CacheStorage {

	private final SharedPreferences preferences;

	CacheStorage(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
