// Base of the app's read-only lists over an array: the slots from startIndex to endIndex of backingArray.
package unnamed;

import java.util.AbstractList;

public abstract class AbstractImmutableList extends AbstractList {
    public final byte kind;

    protected AbstractImmutableList(byte kind) {
        this.kind = kind;
    }

    /** Copies the elements into target from index 0 and returns how many were copied. */
    public abstract int copyInto(Object[] target);

    public abstract Object[] backingArray();

    public abstract int startIndex();

    public abstract int endIndex();
}
