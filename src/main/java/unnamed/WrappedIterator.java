// Iterator of a WrappedCollection: fails once the collection's delegate has been replaced, and keeps the owner's size on remove.
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class WrappedIterator implements Iterator {
    public final WrappedCollection collection;
    public final Collection originalDelegate;
    public final Iterator delegateIterator;

    /**
     * Captures the delegate reference that validate later compares against.
     */
    public WrappedIterator(WrappedCollection collection) {
        this.collection = collection;
        this.originalDelegate = collection.delegate;
        this.delegateIterator = collection.delegate.iterator();
    }

    public void validate() {
        // The collection refreshes its delegate first, and the check is by reference, so any new
        // delegate object is reported, even one with equal contents.
        collection.refreshDelegate();
        if (collection.delegate != originalDelegate) {
            ErrorReporter3.reportConcurrentModification();
        }
    }

    @Override
    public boolean hasNext() {
        validate();
        return delegateIterator.hasNext();
    }

    @Override
    public Object next() {
        validate();
        return delegateIterator.next();
    }

    @Override
    public void remove() {
        // Unlike hasNext and next, remove skips validate. The owner's total drops by one, for
        // example from 5 to 4, before removeIfEmpty runs.
        delegateIterator.remove();
        collection.owner.totalSize--;
        collection.removeIfEmpty();
    }
}
