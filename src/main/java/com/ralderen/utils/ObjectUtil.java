/*
 * Null and emptiness checks that accept any object; the vararg forms return true for a null array
 * or at the first matching element.
 */
package com.ralderen.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

// Null and emptiness checks over strings, collections, maps and arrays.
public class ObjectUtil {

    /**
     * Empty means null or a zero-length CharSequence, collection, map or array; any other object,
     * such as a number, is never empty.
     */
    public static boolean isEmpty(Object o) {
        if (o == null) return true;
        if (o instanceof CharSequence) return ((CharSequence) o).length() == 0;
        if (o instanceof Collection) return ((Collection<?>) o).isEmpty();
        if (o instanceof Map) return ((Map<?, ?>) o).isEmpty();
        // Array.getLength also handles primitive arrays, so new int[0] counts as empty.
        if (o.getClass().isArray()) return Array.getLength(o) == 0;
        return false;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }

    /**
     * An empty argument list gives false; isAnyEmpty("a", "") is true because the second string is
     * empty.
     */
    public static boolean isAnyEmpty(Object... objects) {
        if (objects == null) return true;
        for (Object o : objects) {
            if (isEmpty(o)) return true;
        }
        return false;
    }

    /** True when any of the given objects is null. */
    public static boolean isNull(Object... objects) {
        return isAnyNull(objects);
    }

    public static boolean isAnyNull(Object... objects) {
        if (objects == null) return true;
        for (Object o : objects) {
            if (o == null) return true;
        }
        return false;
    }
}
