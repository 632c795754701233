/*
 * Contract for the settings store handed to the geofence manager's start: untyped, int and boolean
 * puts, and getters that take fallback values.
 */
package unnamed;

/**
 * 键值存储接口，通过其实现类读写配置数据
 */
public interface KeyValueStore {
    void put(String key, Object value);
    void putInt(String key, int value);
    void putBoolean(String key, boolean value);
    Object getValue(String key);
    int getInt(String key, int defaultIntValue);
    boolean getBoolean(String key, boolean defaultBoolValue);
}
