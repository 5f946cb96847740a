/* A collection view: it reads through to the collection a that it wraps. */
package dramerex;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public class CollectionView extends AbstractCollection {
    public final Collection a;

    public CollectionView(Collection a) {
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
