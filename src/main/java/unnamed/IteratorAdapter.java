// Iterates a wrapped iterator; the kind tells which adaptation it stands for (0: the elements as they come).
package unnamed;

import java.util.Iterator;

public final class IteratorAdapter implements Iterator {
    public final byte kind;
    public final Iterator source;

    public IteratorAdapter(byte kind, Iterator source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public Object next() {
        return source.next();
    }
}
