/* Marker state of a waiter that is in use. */
package unnamed;

public final class ActiveMarker {
    public static final ActiveMarker INSTANCE = new ActiveMarker();

    private ActiveMarker() {
    }
}
