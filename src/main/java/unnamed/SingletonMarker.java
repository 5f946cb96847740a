/*
 * Marker value whose instances all equal one another; hashCode uses the class hash, so it agrees
 * with equals.
 */
package unnamed;

public final class SingletonMarker extends JsonMarkerValue {
    public static final SingletonMarker INSTANCE = new SingletonMarker();

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof SingletonMarker;
    }

    @Override
    public final int hashCode() {
        return SingletonMarker.class.hashCode();
    }
}
