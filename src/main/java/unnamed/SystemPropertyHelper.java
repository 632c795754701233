/*
 * Reads an Android system property by calling SystemProperties.get(String) through reflection, and
 * returns null when the reflective call fails.
 */
package unnamed;

import java.lang.reflect.Method;

public final class SystemPropertyHelper {

    private static String tag = "mmp";

    public static String getSystemProperty(String key) {
        String result = null;
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method mGetMethod = SystemProperties.getDeclaredMethod("get", new Class<?>[] { String.class });
            // get is static, so invoke ignores the receiver argument.
            result = (String) mGetMethod.invoke(SystemProperties, new Object[] { key });
        } catch (Exception e) {
            Logger.error("IflyHelper", "", e.getCause());
        }
        return result;
    }
}
