package unnamed;

/**
 * KeyValueStore that forwards every call to the SettingsStore singleton and holds no state of its
 * own.
 */
public class PreferenceSetting implements KeyValueStore {
	private static PreferenceSetting instance = null;
	
	public static PreferenceSetting getInstance()
	{
		// Created lazily on the first call; later calls return the same object.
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
		SettingsStore.getInstance().put(fileName, obj);		
	}

	@Override
	public void putBoolean(String key, boolean result) {
		SettingsStore.getInstance().putBoolean(key, result);
	}

	@Override
	public void putInt(String key, int result) {
		SettingsStore.getInstance().putInt(key, result);
	}

	@Override
	public Object getValue(String fileName) {
		return SettingsStore.getInstance().getValue(fileName);
	}

	@Override
	public int getInt(String key, int defValue) {
		return SettingsStore.getInstance().getInt(key, defValue);
	}

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		return SettingsStore.getInstance().getBoolean(key, defValue);
	}

}
