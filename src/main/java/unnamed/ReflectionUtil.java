/*
 * Reflection helpers. newInstance loads a class by name and calls the constructor that matches the
 * given parameter types after setAccessible, so non-public constructors work too. The static block
 * builds a map from primitive types to their wrappers, plus the inverse map.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class ReflectionUtil {

    @SuppressWarnings("rawtypes")
    private static final Map<Class<?>, Class<?>> primitiveToWrapper = new HashMap<Class<?>, Class<?>>();
    @SuppressWarnings("rawtypes")
    private static final Map<Class<?>, Class<?>> wrapperToPrimitive;

    static {
        primitiveToWrapper.put(Boolean.TYPE, Boolean.class);
        primitiveToWrapper.put(Byte.TYPE, Byte.class);
        primitiveToWrapper.put(Character.TYPE, Character.class);
        primitiveToWrapper.put(Short.TYPE, Short.class);
        primitiveToWrapper.put(Integer.TYPE, Integer.class);
        primitiveToWrapper.put(Long.TYPE, Long.class);
        primitiveToWrapper.put(Double.TYPE, Double.class);
        primitiveToWrapper.put(Float.TYPE, Float.class);
        // void maps to itself, so the inverse loop skips it and wrapperToPrimitive ends up with
        // eight entries.
        primitiveToWrapper.put(Void.TYPE, Void.TYPE);
        wrapperToPrimitive = new HashMap<Class<?>, Class<?>>();
        for (Class<?> p : primitiveToWrapper.keySet()) {
            Class<?> w = primitiveToWrapper.get(p);
            if (!p.equals(w)) {
                wrapperToPrimitive.put(w, p);
            }
        }
    }

    /**
     * Parameter types must match exactly, because getDeclaredConstructor does no widening or
     * boxing; AdapterResolver passes {Context.class} with {context}. Loading, lookup and
     * constructor exceptions propagate to the caller.
     */
    public static Object newInstance(String className, Object[] initargs, Class<?>[] argsClasses)
            throws ClassNotFoundException, NoSuchMethodException, IllegalArgumentException,
            InstantiationException, IllegalAccessException, InvocationTargetException {
        Class<?> cls = Class.forName(className);
        Constructor<?> localConstructor = cls.getDeclaredConstructor(argsClasses);
        localConstructor.setAccessible(true);
        return localConstructor.newInstance(initargs);
    }
}
