/* Map helpers of the collection builders. */
package unnamed;

public final class MapUtils {
    private MapUtils() {
    }

    /** A hash capacity that holds the expected count without rehashing at the default load factor. */
    public static int mapCapacity(int expected) {
        if (expected < 0) return expected;
        if (expected < 3) return expected + 1;
        if (expected < 1 << 30) return (int) (expected / 0.75F + 1.0F);
        return Integer.MAX_VALUE;
    }
}
