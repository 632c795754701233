package unnamed;

/**
 * Static facade over one KeyValueStore. Until setSetting gets a non-null store, every write is
 * dropped and logged, and every read returns a fallback.
 */
public class SettingManager {
	private static KeyValueStore setting=null;
	/**
	 * 设置存储位置
	 * @param setting
	 */
	public static void setSetting(KeyValueStore setting){
		SettingManager.setting=setting;
	}
	/**
	 * 存储boolean类型数据
	 * @param key 索引关键字
	 * @param value 存储的值
	 */
	public static void putBoolean(String key,boolean value){
		if(setting != null)
			setting.putBoolean(key, value);
		else
			LogUtil.writeLog("您传入的Setting为空,将无法保存常用WI-FI和已设置的参数");
	}
	

	/**
	 * 存储int类型数据
	 * @param key 索引关键字
	 * @param value 存储的值
	 */
	public static void putInt(String key,int value){
		if(setting != null)
			setting.putInt(key, value);
		else
			LogUtil.writeLog("您传入的Setting为空,将无法保存常用WI-FI和已设置的参数");
	}

	/**
	 * 存储数据
	 * @param fileName 文件名
	 * @param o 已序列化的对象
	 */
	public static void putObject(String fileName,Object o)
	{
		if(setting != null)
			setting.put(fileName, o);
		else
			LogUtil.writeLog("您传入的Setting为空,将无法保存常用WI-FI和已设置的参数");
	}

	/**
	 * 获取数据
	 * @param fileName 文件名
	 * @return 返回对应的对象
	 */
	public static Object getObject(String fileName){
		if(setting != null)
			return setting.getValue(fileName);
		else
			LogUtil.writeLog("您传入的Setting为空,将无法保存常用WI-FI和已设置的参数");
		// Also reached when no store is set, so callers cannot tell "missing store" apart from "no
		// value saved".
		return null;
	}
	
	/**
	 * 获取整型设置值
	 * @param key 索引关键字
	 * @param defaultValue 默认取值
	 * @return int 返回存储的值
	 */
	public static int getInt(String key,int defaultValue){		
        if(setting != null)
        	return setting.getInt(key, defaultValue);
        else
			LogUtil.writeLog("您传入的Setting为空,将无法保存常用WI-FI和已设置的参数");
		// With no store the result is defaultValue.
		return defaultValue;		
	}
	
	/**
	 * 获取布尔型设置值
	 * @param key 索引关键字
	 * @param defaultValue 默认取值
	 * @return boolean 返回存储的值
	 */
	public static boolean getBoolean(String key,boolean defaultValue){		
        if(setting != null)
        	return setting.getBoolean(key, defaultValue);
        else
			LogUtil.writeLog("您传入的Setting为空,将无法保存常用WI-FI和已设置的参数");
		// With no store the result is defaultValue.
		return defaultValue;		
	}

}
