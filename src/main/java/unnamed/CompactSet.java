package unnamed;

import java.util.LinkedHashSet;

/** A small set of product ids, kept in insertion order. */
public final class CompactSet extends LinkedHashSet<String> {
    public CompactSet(int initialCapacity) {
        super(Math.max(initialCapacity, 1));
    }
}
