package unnamed;

import java.util.List;

/** The listed segments that come before a pair. */
public final class SegmentGroup {
    public final byte kind;
    public final List<String> items;

    public SegmentGroup(byte kind, List<String> items) {
        this.kind = kind;
        this.items = items;
    }
}
