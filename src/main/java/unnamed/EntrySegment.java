/* A segment whose entries hold their keys weakly; collected keys are queued on referenceQueue. */
package unnamed;

import java.lang.ref.ReferenceQueue;

public final class EntrySegment extends SegmentBase {
    public final EntryMap map;
    public final int initialCapacity;
    public final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();

    public EntrySegment(EntryMap map, int initialCapacity) {
        this.map = map;
        this.initialCapacity = initialCapacity;
    }
}
