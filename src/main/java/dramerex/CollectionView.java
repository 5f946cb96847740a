/* A collection view: it reads through to the collection that it wraps. */
package dramerex;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public class CollectionView extends AbstractCollection {
    public final Collection collection;

    public CollectionView(Collection collection) {
        this.collection = collection;
    }

    @Override
    public Iterator iterator() {
        return collection.iterator();
    }

    @Override
    public int size() {
        return collection.size();

    }
}
