/*
 * Implements every Collection method by forwarding to the instance returned by delegateCollection,
 * which is called afresh on each call, so a subclass may switch delegates. add, contains and
 * remove stay overridable, while all other methods are final.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

/**
 * Delegates all method calls in {@link Collection} to an internal instance.
 */
public abstract class DelegatingCollection extends DelegatingObject
    implements Collection {

    /**
     * Overriding add does not affect addAll, which forwards straight to the delegate rather than
     * calling add.
     */
    @Override
    public boolean add(Object object) {
        return this.delegateCollection().add(object);
    }

    @Override
    public final boolean addAll(Collection object) {
        return this.delegateCollection().addAll(object);
    }

    @Override
    public final void clear() {
        this.delegateCollection().clear();
    }

    @Override
    public boolean contains(Object object) {
        return this.delegateCollection().contains(object);
    }

    @Override
    public final boolean containsAll(Collection object) {
        return this.delegateCollection().containsAll(object);
    }

    /**
     * Called once per forwarded method and never cached here; a null result makes every method
     * throw NullPointerException.
     */
    public abstract Collection delegateCollection();

    @Override
    public final boolean isEmpty() {
        return this.delegateCollection().isEmpty();
    }

    @Override
    public final Iterator iterator() {
        // Returns the delegate's own iterator, so Iterator.remove acts on the delegate directly
        // and bypasses any overridden remove.
        return this.delegateCollection().iterator();
    }

    @Override
    public boolean remove(Object object) {
        return this.delegateCollection().remove(object);
    }

    @Override
    public final boolean removeAll(Collection object) {
        return this.delegateCollection().removeAll(object);
    }

    @Override
    public final boolean retainAll(Collection object) {
        return this.delegateCollection().retainAll(object);
    }

    @Override
    public final int size() {
        return this.delegateCollection().size();
    }

    @Override
    public final Object[] toArray() {
        return this.delegateCollection().toArray();
    }

    @Override
    public final Object[] toArray(Object[] object) {
        return this.delegateCollection().toArray(object);
    }
}
