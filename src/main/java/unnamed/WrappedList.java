/*
 * List view of the values under one key of an AbstractListMultimap, layered on WrappedCollection.
 * Reads and writes first call refreshDelegate and then act on the delegate list. Operations that
 * change its length adjust the multimap's totalSize, and they call putDelegate when the list goes
 * from empty to non-empty. After a removal they call removeIfEmpty. Sublists share the key and
 * point back to the top wrapper as their ancestor.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public class WrappedList extends WrappedCollection implements List{

    /**
     * The same multimap passed to the superclass, kept with its own type so totalSize can be
     * updated directly.
     */
    public final AbstractListMultimap multimap;

    public WrappedList(AbstractListMultimap multimap, Object key, List delegate, WrappedCollection ancestor) {
        super(multimap, key, delegate, ancestor);
        this.multimap = multimap;
    }

    @Override
    public final void add(int n, Object obj) {
        this.refreshDelegate();
        // Emptiness is read before inserting, because afterwards the list is never empty and the
        // putDelegate case could no longer be detected.
        boolean wasEmpty = this.delegate.isEmpty();
        ((List)this.delegate).add(n, obj);
        ++this.multimap.totalSize;
        if (wasEmpty) {
            this.putDelegate();
        }
    }

    @Override
    public final boolean addAll(int n, Collection collection) {
        // An empty collection returns false before any size or delegate access.
        if (collection.isEmpty()) {
            return false;
        }
        // Size is recorded before the insert so that only the growth is added; a list of 2 items
        // with 3 added raises totalSize by 3.
        int n2 = this.size();
        boolean bl = ((List)this.delegate).addAll(n, collection);
        if (bl) {
            int n3 = this.delegate.size();
            this.multimap.totalSize += n3 - n2;
            if (n2 == 0) {
                this.putDelegate();
            }
        }
        return bl;
    }

    @Override
    public final Object get(int n) {
        this.refreshDelegate();
        return ((List)this.delegate).get(n);
    }

    @Override
    public final int indexOf(Object obj) {
        this.refreshDelegate();
        return ((List)this.delegate).indexOf(obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        this.refreshDelegate();
        return ((List)this.delegate).lastIndexOf(obj);
    }

    @Override
    public final ListIterator listIterator() {
        this.refreshDelegate();
        return new WrappedListIterator(this);
    }

    @Override
    public final ListIterator listIterator(int n) {
        this.refreshDelegate();
        return new WrappedListIterator(this, n);
    }

    @Override
    public final Object remove(int n) {
        this.refreshDelegate();
        Object object = ((List)this.delegate).remove(n);
        --(this.multimap.totalSize);
        this.removeIfEmpty();
        return object;
    }

    @Override
    public final Object set(int n, Object obj) {
        this.refreshDelegate();
        // Replacing an element keeps the length, so totalSize is not touched.
        return ((List)this.delegate).set(n, obj);
    }

    @Override
    public final List subList(int n, int n2) {
        this.refreshDelegate();
        List list = ((List)this.delegate).subList(n, n2);
        // The ancestor is this list, or its own ancestor for a sublist of a sublist, so nested
        // sublists all point to the top wrapper.
        WrappedCollection wrappedCollection = this.ancestor == null ? this : this.ancestor;
        // Delegates that implement RandomAccess get a WrappedRandomAccessList, so the returned
        // sublist keeps that marker.
        return list instanceof RandomAccess ? new WrappedRandomAccessList(this.multimap, this.key, list, wrappedCollection) : new WrappedList(this.multimap, this.key, list, wrappedCollection);
    }
}
