// Iterates the Iterable held by the wrapper that an IterableWrapper wraps, yielding its non-empty
// strings (as the first commit's LazySequenceIterator does for such a wrapper); read-only.
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class WrapperIterator implements Iterator {
    private final Iterator source;
    private Object nextValue;
    // 1: a value is ready, 0: done, -1: look again.
    private int state = -1;

    public WrapperIterator(IterableWrapper owner) {
        this.source = ((Iterable) ((IterableWrapper) owner.source).source).iterator();
    }

    @Override
    public boolean hasNext() {
        if (state == -1) {
            state = 0;
            while (source.hasNext()) {
                String text = (String) source.next();
                if (text != null && text.length() != 0) {
                    nextValue = text;
                    state = 1;
                    break;
                }
            }
        }
        return state == 1;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object value = nextValue;
        nextValue = null;
        state = -1;
        return value;
    }
}
