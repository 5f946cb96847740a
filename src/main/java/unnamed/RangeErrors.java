package unnamed;

// Rejects an offset/length pair outside its array.
public final class RangeErrors {
    private RangeErrors() {
    }

    public static void fail() {
        throw new IndexOutOfBoundsException("Offset or length out of range");
    }
}
