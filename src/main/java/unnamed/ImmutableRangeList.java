/* An immutable list over a range of an internal array (ImmutableSubList's base). */
package unnamed;

import java.util.AbstractList;

public abstract class ImmutableRangeList extends AbstractList {
    public final byte kind;

    public ImmutableRangeList(byte kind) {
        this.kind = kind;
    }

    // The internal array, and the start and end of this list's range in it.
    public abstract Object[] backingArray();

    public abstract int startIndex();

    public abstract int endIndex();

    @Override
    public ImmutableRangeList subList(int fromIndex, int toIndex) {
        IndexChecks.checkPositionIndexes(fromIndex, toIndex, size());
        return new ImmutableSubList(this, fromIndex, toIndex - fromIndex);
    }
}
