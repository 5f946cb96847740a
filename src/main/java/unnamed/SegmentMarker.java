/* A marker object of the segment list, told apart by kind. */
package unnamed;

public final class SegmentMarker {
    public final byte kind;

    public SegmentMarker(byte kind) {
        this.kind = kind;
    }
}
