/*
 * Unwraps values that may hold the SegmentMarkers.MISSING sentinel. asSegment casts any other
 * value to Segment and reports an illegal state for the sentinel, while isMissing tests identity
 * with it.
 */
package unnamed;

public abstract class SegmentUtils {
    public static final SegmentMarker marker = new SegmentMarker((byte) 20);

    public static final Segment asSegment(Object value) {
        if (value != SegmentMarkers.MISSING) {
            return (Segment) value;
        } else {
            ErrorLog.throwIllegalState("Does not contain segment");
            return null;
        }
    }

    public static final boolean isMissing(Object value) {
        return value == SegmentMarkers.MISSING;
    }
}
