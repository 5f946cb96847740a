// The marker a lazy value holds until it is first computed.
package unnamed;

public final class LazyMarkers {
    public static final Object UNINITIALIZED = new Object();

    private LazyMarkers() {}
}
