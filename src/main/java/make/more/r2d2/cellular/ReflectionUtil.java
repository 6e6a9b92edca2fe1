package make.more.r2d2.cellular;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls and fields the platform hides or lacks at some API levels. Every lookup answers null on
 * failure.
 */
public class ReflectionUtil {

    public static Object invokeInstance(Object target, String methodName, Object... args) {
        return target == null ? null : invoke(target.getClass(), target, methodName, args);
    }

    public static Object invokeStatic(Class<?> clazz, String methodName, Object... args) {
        return invoke(clazz, null, methodName, args);
    }

    /** The first method of that name whose parameters take args; Integer and Long fill int and long. */
    private static Object invoke(Class<?> clazz, Object target, String methodName, Object[] args) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(methodName) && accepts(m.getParameterTypes(), args)) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (Throwable e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) return false;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i] == int.class ? Integer.class : types[i] == long.class ? Long.class
                    : types[i] == boolean.class ? Boolean.class : types[i];
            if (args[i] == null ? types[i].isPrimitive() : !t.isInstance(args[i])) return false;
        }
        return true;
    }

    /** The value of the first of the named fields that exists, searched up the class chain. */
    @SuppressWarnings("unchecked")
    public static <T> T getField(Object target, String... names) {
        for (String name : names) {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return (T) f.get(target);
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /** The first number field whose name ends with suffix (case-sensitive), searched up the class chain. */
    public static Number getNumberField(Object target, String suffix) {
        return (Number) findField(target, suffix, Number.class);
    }

    /** The first string field whose name ends with suffix: "ccId" finds iccId. */
    public static String getStringField(Object target, String suffix) {
        return (String) findField(target, suffix, String.class);
    }

    /**
     * Like getNumberField, also looking into the CellIdentity and CellSignalStrength a CellInfo
     * holds: "Ci" finds mCi, not mPci.
     */
    public static Number readNumberField(Object target, String suffix) {
        return (Number) readField(target, suffix, Number.class);
    }

    /** As readNumberField; a number field is given as text (an int mMcc 460 as "460"). */
    public static String readStringField(Object target, String suffix) {
        Object value = readField(target, suffix, Object.class);
        return value instanceof String || value instanceof Number ? String.valueOf(value) : null;
    }

    private static Object readField(Object target, String suffix, Class<?> type) {
        Object value = findField(target, suffix, type);
        if (value != null || target == null) return value;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Object nested = fieldValue(f, target);
                if (nested != null && (nested.getClass().getName().startsWith("android.telephony.CellIdentity")
                        || nested.getClass().getName().startsWith("android.telephony.CellSignalStrength"))) {
                    value = findField(nested, suffix, type);
                    if (value != null) return value;
                }
            }
        }
        return null;
    }

    private static Object findField(Object target, String suffix, Class<?> type) {
        if (target == null) return null;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().endsWith(suffix)) {
                    Object value = fieldValue(f, target);
                    if (type.isInstance(value)) return value;
                }
            }
        }
        return null;
    }

    private static Object fieldValue(Field f, Object target) {
        try {
            if (Modifier.isStatic(f.getModifiers())) return null; // constants are no reading
            f.setAccessible(true);
            return f.get(target);
        } catch (Throwable e) {
            return null;
        }
    }
}
