// Orders the values of a CompactStringMap's runs by their natural order.
package unnamed;

import java.util.Comparator;

public final class EntryComparator implements Comparator {
    public final byte kind;

    public EntryComparator(byte kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        return ((Comparable) a).compareTo(b);
    }
}
