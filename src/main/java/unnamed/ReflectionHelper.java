package unnamed;

import java.lang.reflect.Method;

/**
 * Small reflection helpers: wrapping a Java class as the KClassHandle the view-model lookups
 * key on, and calling a no-argument method by name with a fallback value.
 */
public final class ReflectionHelper {

    private ReflectionHelper() {
    }

    public static <T> KClassHandle<T> kotlinClass(Class<T> jClass) {
        return new KClassHandle<T>(jClass);
    }

    public static <T> KClassHandle<T> classOf(Class<T> jClass) {
        return kotlinClass(jClass);
    }

    public static <T> KClassHandle<T> getKotlinClass(Class<T> jClass) {
        return kotlinClass(jClass);
    }

    public static <T> KClassHandle<T> kotlinClassOf(Class<T> jClass) {
        return kotlinClass(jClass);
    }

    /**
     * Calls the public or inherited no-argument method {@code name} on {@code target} and
     * returns its result, or {@code fallback} when the method is missing, fails, or returns null.
     */
    public static Object invokeOrDefault(Object target, String name, Object fallback) {
        if (target == null || name == null) {
            return fallback;
        }
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name);
                method.setAccessible(true);
                Object result = method.invoke(target);
                return result != null ? result : fallback;
            } catch (NoSuchMethodException e) {
                // Try the superclass.
            } catch (Throwable e) {
                return fallback;
            }
        }
        return fallback;
    }
}
