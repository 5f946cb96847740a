// A read-only view over the collection source; the kind tells which view of it a subclass is.
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public abstract class SetViewBase extends AbstractCollection {
    public final byte kind;
    public final Object source;

    protected SetViewBase(byte kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public Iterator iterator() {
        return Collections.unmodifiableCollection((Collection) source).iterator();
    }

    @Override
    public int size() {
        return ((Collection) source).size();
    }
}
