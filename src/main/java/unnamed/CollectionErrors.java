/* Errors thrown by collections that refuse a change. */
package unnamed;

public final class CollectionErrors {
    public static void unsupported() {
        throw new UnsupportedOperationException();
    }
}
