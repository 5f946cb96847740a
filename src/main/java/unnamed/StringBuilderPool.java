// Reused string builders for building page text and styles, plus the whitespace, join and URL-resolve helpers the HTML
// code uses with them.
package unnamed;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;

public final class StringBuilderPool {
    static final int MAX_POOLED = 8;
    // Builders larger than this are dropped rather than kept.
    static final int MAX_POOLED_CAPACITY = 8 * 1024;
    static final ThreadLocal<ArrayDeque<StringBuilder>> POOL = ThreadLocal.withInitial(ArrayDeque::new);

    private StringBuilderPool() {
    }

    public static StringBuilder borrowBuilder() {
        StringBuilder builder = POOL.get().pollFirst();
        return builder != null ? builder : new StringBuilder(256);
    }

    public static StringBuilder obtain() {
        return borrowBuilder();
    }

    public static StringBuilder acquire() {
        return borrowBuilder();
    }

    // The builder's text; the builder goes back to the pool, emptied.
    public static String releaseBuilder(StringBuilder builder) {
        String text = builder.toString();
        if (builder.capacity() <= MAX_POOLED_CAPACITY) {
            builder.setLength(0);
            ArrayDeque<StringBuilder> pool = POOL.get();
            if (pool.size() < MAX_POOLED) {
                pool.addFirst(builder);
            }
        }
        return text;
    }

    public static String toText(StringBuilder builder) {
        return releaseBuilder(builder);
    }

    // The HTML whitespace characters: space, tab, line feed, form feed and carriage return.
    public static boolean isWhitespace(int c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\f' || c == '\r';
    }

    public static String join(String separator, Iterable<?> items) {
        StringBuilder builder = borrowBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                builder.append(separator);
            }
            builder.append(item);
            first = false;
        }
        return releaseBuilder(builder);
    }

    // relative resolved against base; "" when either is not a usable URL.
    public static String resolve(String base, String relative) {
        try {
            return new URL(new URL(base), relative).toExternalForm();
        } catch (MalformedURLException e) {
            try {
                return new URL(relative).toExternalForm();
            } catch (MalformedURLException ignored) {
                return "";
            }
        }
    }
}
