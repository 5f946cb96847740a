// Stands for a missing value where one must be compared, hashed or printed.
package unnamed;

public final class NullPlaceholder {
    public static final NullPlaceholder VALUE = new NullPlaceholder();

    private NullPlaceholder() {
    }

    @Override
    public String toString() {
        return "null";
    }
}
