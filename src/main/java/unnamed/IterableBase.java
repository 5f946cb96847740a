/*
 * Gives BaseCollection subclasses a fresh ValueIterator over this collection on each iterator
 * call.
 */
package unnamed;

import java.util.Iterator;

public abstract class IterableBase extends BaseCollection {

    private static final long serialVersionUID = 1;

    @Override
    public final Iterator iterator() {
        return new ValueIterator(this);
    }
}
