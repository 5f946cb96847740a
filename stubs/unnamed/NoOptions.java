// Stand-in for the Play services "no API options" marker.
package unnamed;

public final class NoOptions {
    public static final NoOptions INSTANCE = new NoOptions();
}
