package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * View of the collection stored in owner.map under key. Every change keeps owner.totalSize in
 * step, and a child view (parent not null) leaves map puts and removals to its root view.
 */
public abstract class WrappedCollection extends AbstractCollection {
    
    public final Object key;
    
    public final OwnerMap owner;
    
    public final WrappedCollection parent;
    
    public final Collection originalDelegate;
    
    public Collection delegate;
    
    public WrappedCollection(OwnerMap owner, Object key, Collection delegate, WrappedCollection parent) {
        this.owner = owner;
        this.key = key;
        this.delegate = delegate;
        this.parent = parent;
        // Records which collection the parent held when this view was built, so refreshDelegate
        // can tell that the parent has since switched to another one.
        this.originalDelegate = parent == null ? null : parent.delegate;
    }
  
    /**
     * If {@link #delegate} is empty, but we have a new delegate collection for the same key, switch to
     * that new delegate.
     */
    public final void refreshDelegate() {
        if (parent != null) {
            parent.refreshDelegate();
            if (parent.delegate != originalDelegate) {
                // The parent has switched to a new underlying Collection, which means that the
                // child Collections should also switch.  However, this switch should have been
                // propagated to this child collection
                // when its parent refreshed its delegate.
                ErrorReporter3.reportConcurrentModification();
            }
        } else if (delegate.isEmpty()) {
            // Only an empty root view looks the key up again. An empty collection may have been
            // removed from the map and a new one put under the same key, so this view follows the
            // new one.
            Collection newDelegate = (Collection) owner.map.get(key);
            if (newDelegate != null) {
                this.delegate = newDelegate;
            }
        }
        // else the collection has been replaced, but the key has been orphaned, so continue to use
        // the old collection.
    }

    /** If the collection was previously empty, adds it back to the map. */
    public final void putDelegate() {
        if (parent != null) {
        parent.putDelegate();
        } else {
        owner.map.put(key, delegate);
        }
    }

    /** Deletes an empty collection from the map. */
    public final void removeIfEmpty() {
        if (parent != null) {
        parent.removeIfEmpty();
        } else if (delegate.isEmpty()) {
        owner.map.remove(key);
        }
    }

    @Override
    public final boolean add(Object value) {
        refreshDelegate();
        // Read before adding. An empty delegate may no longer be in the map, so the first element
        // added must put it back.
        boolean wasEmpty = delegate.isEmpty();
        boolean changed = delegate.add(value);
        if (changed) {
        owner.totalSize++;
        if (wasEmpty) {
            putDelegate();
        }
        }
        return changed;
    }

    @Override
    public final boolean addAll(Collection collection) {
        if (collection.isEmpty()) {
        return false;
        }
        // Taking oldSize through size() refreshes first, so oldSize and the addAll below refer to
        // the same collection.
        int oldSize = size(); // calls refreshDelegate
        boolean changed = delegate.addAll(collection);
        if (changed) {
        int newSize = delegate.size();
        // Uses the size change rather than collection.size(), since the delegate may reject some
        // elements. For example, going from 3 to 5 adds 2 to totalSize.
        owner.totalSize += (newSize - oldSize);
        if (oldSize == 0) {
            putDelegate();
        }
        }
        return changed;
    }

    @Override
    public final void clear() {
        int oldSize = size(); // calls refreshDelegate
        // Nothing to subtract; also skips removeIfEmpty.
        if (oldSize == 0) {
        return;
        }
        delegate.clear();
        owner.totalSize -= oldSize;
        removeIfEmpty();
    }

    @Override
    public final boolean contains(Object o) {
        refreshDelegate();
        return delegate.contains(o);
    }

    @Override
    public final boolean containsAll(Collection c) {
        refreshDelegate();
        return delegate.containsAll(c);
    }

    @Override
    public final boolean equals(Object object) {
        // Identity is answered without touching the delegate.
        if (object == this) {
        return true;
        }
        refreshDelegate();
        return delegate.equals(object);
    }

    @Override
    public final int hashCode() {
        refreshDelegate();
        return delegate.hashCode();
    }

    @Override
    public final Iterator iterator() {
        refreshDelegate();
        // Refreshes first so the iterator starts on the current delegate.
        return new WrappedIterator(this);
    }

    @Override
    public final boolean remove(Object o) {
        refreshDelegate();
        boolean changed = delegate.remove(o);
        if (changed) {
        owner.totalSize--;
        removeIfEmpty();
        }
        return changed;
    }

    @Override
    public boolean removeAll(Collection c) {
        // An empty argument changes nothing and is answered without a refresh.
        if (c.isEmpty()) {
        return false;
        }
        int oldSize = size(); // calls refreshDelegate
        boolean changed = delegate.removeAll(c);
        if (changed) {
        int newSize = delegate.size();
        owner.totalSize += (newSize - oldSize);
        removeIfEmpty();
        }
        return changed;
    }

    @Override
    public final boolean retainAll(Collection c) {
        c.getClass(); // throws if null
        int oldSize = size(); // calls refreshDelegate
        boolean changed = delegate.retainAll(c);
        if (changed) {
        int newSize = delegate.size();
        owner.totalSize += (newSize - oldSize);
        removeIfEmpty();
        }
        return changed;
    }

    @Override
    public final int size() {
        refreshDelegate();
        return delegate.size();
    }

    @Override
    public final String toString() {
        refreshDelegate();
        return delegate.toString();
    }
  
}
