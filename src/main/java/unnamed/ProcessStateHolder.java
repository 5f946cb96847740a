// This process's state and small string builders, under the names their callers use (the work is AppUtils').
package unnamed;

import android.app.ActivityManager;

import java.util.Iterator;

public final class ProcessStateHolder {
    private ProcessStateHolder() {
    }

    public static ActivityManager.RunningAppProcessInfo getProcessInfo() {
        return AppUtils.getProcessInfo();
    }

    public static ActivityManager.RunningAppProcessInfo currentProcessInfo() {
        return AppUtils.getProcessInfo();
    }

    public static String concat(Object a, Object b, Object c) {
        return AppUtils.concat(a, b, c);
    }

    public static StringBuilder builderOf(String a, Object b, Object c) {
        return AppUtils.startBuilder(a, b, c);
    }

    public static StringBuilder beginJoin(Object first, String separator) {
        return new StringBuilder(String.valueOf(first)).append(separator);
    }

    // The builder followed by text from endIndex on.
    public static String spliceTail(int endIndex, StringBuilder head, String text) {
        return head.append(text, endIndex, text.length()).toString();
    }

    public static String slice(int dropEnd, int start, String text) {
        return AppUtils.dropLast(dropEnd, start, text);
    }

    public static String dropLast(int count, int start, String text) {
        return AppUtils.dropLast(count, start, text);
    }

    // For a collection that must be empty: the error to throw when it holds an element.
    public static IllegalStateException unexpectedElement(Iterator<?> iterator) {
        return new IllegalStateException("Unexpected element: " + iterator.next());
    }

    public static IllegalStateException unreachable(Iterator<?> iterator) {
        return unexpectedElement(iterator);
    }
}
