/* Marker values of the segment list; MISSING stands where a list holds no segment. */
package unnamed;

public final class SegmentMarkers {
    public static final Object MISSING = new Object();
}
