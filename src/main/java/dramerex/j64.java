/* A collection view (shrunk name): it reads through to the collection a that it wraps. */
package dramerex;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public class j64 extends AbstractCollection {
    public final Collection a;

    public j64(Collection a) {
        this.a = a;
    }

    @Override
    public Iterator iterator() {
        return a.iterator();
    }

    @Override
    public int size() {
        return a.size();
    }
}
