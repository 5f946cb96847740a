package unnamed;

/** A parsed pair of segments, with the segment group listed before it (or null). */
public final class SegmentPair {
    public final SegmentGroup group;
    public final String left;
    public final String right;

    public SegmentPair(SegmentGroup group, String left, String right) {
        this.group = group;
        this.left = left;
        this.right = right;
    }
}
