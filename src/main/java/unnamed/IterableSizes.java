package unnamed;

// Size hint for copying an iterable: its size when it is a collection, otherwise the default.
public final class IterableSizes {
    public static int sizeOrDefault(Iterable iterable, int defaultSize) {
        return IterableUtils.collectionSizeOrDefault(iterable, defaultSize);
    }
}
