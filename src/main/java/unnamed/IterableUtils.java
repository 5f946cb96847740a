package unnamed;

import java.util.Collection;

// Size hint for copying an iterable: its size when it is a collection, otherwise the default.
public final class IterableUtils {
    public static int collectionSizeOrDefault(Iterable iterable, int defaultSize) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : defaultSize;
    }
}
