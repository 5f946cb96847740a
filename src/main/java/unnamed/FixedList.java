// Base of the app's read-only lists that can give reversed and sub-range views; the kind tells which implementation a list is.
package unnamed;

import java.util.AbstractList;

public abstract class FixedList extends AbstractList {
    public final byte kind;

    protected FixedList(byte kind) {
        this.kind = kind;
    }

    /** The same elements in reverse order. */
    public abstract FixedList reverse();

    @Override
    public abstract FixedList subList(int start, int end);
}
