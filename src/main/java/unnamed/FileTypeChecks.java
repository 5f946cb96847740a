package unnamed;

import android.util.Pair;

import java.util.Collection;

/** Null and emptiness checks for paths, names and other values. */
public final class FileTypeChecks {
    private FileTypeChecks() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /** True when the value is non-null and, for text, has at least one character. */
    public static boolean isNotEmpty(Object o) {
        return o != null && !(o instanceof CharSequence && ((CharSequence) o).length() == 0);
    }

    public static boolean isNonEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean hasPath(CharSequence path) {
        return !isEmpty(path);
    }

    public static boolean isEmptyPath(CharSequence path) {
        return isEmpty(path);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean anyEmpty(CharSequence... values) {
        for (CharSequence v : values) {
            if (isEmpty(v)) {
                return true;
            }
        }
        return false;
    }

    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isNotNull(Object o) {
        return o != null;
    }

    /** A resolved (uri, path) pair is valid when it holds a non-empty path. */
    public static boolean isValidPair(Pair<?, ?> pair) {
        return pair != null && isNotEmpty(pair.second);
    }
}
