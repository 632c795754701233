/*
 * Returns one lazily created instance, which can be passed to SettingManager.setSetting. Its put
 * and getValue methods map onto putObject and getObject under a file name. The typed methods pass
 * the key and default through unchanged, so stored values and defaults are decided entirely by
 * SettingsManager.
 */
package unnamed;

/**
 * KeyValueStore that forwards every call to the SettingsManager singleton and holds no state of its
 * own.
 */
public class PreferenceSetting implements KeyValueStore {
	private static PreferenceSetting instance = null;
	
	public static PreferenceSetting getInstance()
	{
		if(instance ==null) {
			synchronized(PreferenceSetting.class)
			{
				if(instance==null)
				{
					instance=new PreferenceSetting();
				}
			}
		}
		return instance;
	}
	
	@Override
	public void put(String fileName, Object obj) {
		// Objects are stored by file name, the same name that getValue later reads back with
		// getObject.
		SettingsManager.getInstance().putObject(fileName, obj);		
	}

	@Override
	public void putBoolean(String key, boolean result) {
		SettingsManager.getInstance().putBoolean(key, result);
	}

	@Override
	public void putInt(String key, int result) {
		SettingsManager.getInstance().putInt(key, result);
	}

	@Override
	public Object getValue(String fileName) {
		return SettingsManager.getInstance().getObject(fileName);
	}

	@Override
	public int getInt(String key, int defValue) {
		return SettingsManager.getInstance().getInt(key, defValue);
	}

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		return SettingsManager.getInstance().getBoolean(key, defValue);
	}

}
