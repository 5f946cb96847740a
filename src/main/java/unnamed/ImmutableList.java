// Read-only list whose elements lie in an array (RegularImmutableList); kind tells the list's form.
package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;

public abstract class ImmutableList extends AbstractList implements RandomAccess {
    public final byte kind;

    protected ImmutableList(byte kind) {
        this.kind = kind;
    }

    public abstract Object[] internalArray();

    public abstract int internalArrayStart();

    public abstract int internalLength();

    // Copies the elements to the start of dst and returns how many were copied.
    public abstract int copyInto(Object[] dst);
}
