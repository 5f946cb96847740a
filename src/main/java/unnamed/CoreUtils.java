/* Small shared helpers: ordinals of int-kept enums and picking from the end of a list. */
package unnamed;

import java.util.List;

public abstract class CoreUtils {
    public static int ordinalOf(int value) {
        return IntRange.ordinalOf(value);
    }

    /** The element n places from the end: 1 is the last one. */
    public static Object elementFromEnd(int n, List list) {
        return list.get(list.size() - n);
    }
}
