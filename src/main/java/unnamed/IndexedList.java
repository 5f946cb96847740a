// Base of the app's read-only indexed lists; the kind tells which implementation a list is.
package unnamed;

import java.util.AbstractList;

public abstract class IndexedList extends AbstractList {
    public final byte kind;

    protected IndexedList(byte kind) {
        this.kind = kind;
    }
}
