// List helpers (Kotlin's collection helpers, under the names their callers use).
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    public static List<Integer> asList(int[] values) {
        List<Integer> list = new ArrayList<>(values.length);
        for (int value : values) {
            list.add(value);
        }
        return list;
    }

    public static <T> List<T> listOf(T item) {
        return Collections.singletonList(item);
    }

    // The element n places from the end (n = 1 is the last).
    public static Object fromEnd(int n, List<?> list) {
        return list.get(list.size() - n);
    }

    public static Object removeLast(int n, List<?> list) {
        return list.remove(list.size() - n);
    }

    public static Object getOrNull(int index, List<?> list) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    @SuppressWarnings("unchecked")
    public static boolean append(Collection<?> list, Object item) {
        return ((Collection<Object>) list).add(item);
    }

    // Adds every element of source to target.
    @SuppressWarnings("unchecked")
    public static boolean appendTo(Collection<?> source, Collection<?> target) {
        return ((Collection<Object>) target).addAll(source);
    }

    public static boolean contentDeepEquals(Object[] a, Object[] b) {
        return Arrays.deepEquals(a, b);
    }

    // An offset kept within min and the text's length.
    public static int clampOffset(int offset, int min, CharSequence text) {
        return StringIndexHelper.clamp(offset, min, text);
    }
}
