/*
 * Walks an ArrayBackedMap's keys or values, or an ArrayBackedSet's items, by position from 0 up to
 * a count fixed at construction. next reads the current position and allows one remove. remove
 * deletes the element just returned and steps both the position and the count back by one, so the
 * walk continues over the shortened collection. Changes made to the source by other code are not
 * tracked.
 */
package unnamed;

import java.util.Iterator;

public final class IndexedIterator implements Iterator, LinkedMapNode {
    /**
     * Shrinks only through this iterator's remove.
     */
    public int size;
    public int index;
    /**
     * 0 reads keys and 1 reads values; any other value reads set items, as the set constructor's 2
     * does.
     */
    public byte kind;
    public Object source;
    /**
     * Set by next and cleared by remove, so each remove needs its own preceding next.
     */
    public boolean canRemove;

    public IndexedIterator(int size) {
        super();
        this.size = size;
    }

    public IndexedIterator(ArrayBackedSet set) {
        this(set.size);
        this.kind = 2; this.source = set;
    }

    public IndexedIterator(ArrayBackedMap map, byte kind) {
        this(map.size);
        this.kind = kind;

        switch (kind) {
            case 1:
                this.source = map;
                break;
            default:
                this.source = map;
                break;
        }
    }

    @Override public final boolean hasNext() {
        return index < size;
    }

    @Override public final Object next() {
        if (hasNext()) {

            Object result;
            int idx = this.index;
            byte nextTag = kind;
            Object entryObject = source;
            switch (nextTag) {
                case 0:
                    result = ((ArrayBackedMap) entryObject).keyAt(idx);
                    break;
                case 1:
                    result = ((ArrayBackedMap) entryObject).valueAt(idx);
                    break;
                default:
                    result = ((ArrayBackedSet) entryObject).items[idx];
                    break;
            }
            this.index++;
            this.canRemove = true;
            return result;
        } else {
            // Past the end, the failure is reported and null is returned if the report returns.
            AppLogger.reportNoSuchElement();
            return null;
        }
    }

    @Override public final void remove() {
        if (canRemove) {
            // Steps back to the element just returned, because index already points past it.
            this.index--;
            byte nextTag = kind;
            Object entryObject = source;
            switch (nextTag) {
                case 0:
                    ((ArrayBackedMap) entryObject).removeAt(index);
                    break;
                case 1:
                    ((ArrayBackedMap) entryObject).removeAt(index);
                    break;
                default:
                    ((ArrayBackedSet) entryObject).removeAt(index);
                    break;
            }
            this.size--;
            canRemove = false;
        } else {
            // Calling remove without a preceding next, or twice in a row, is reported as a
            // failure.
            Log2.fail("Call next() before removing an element.");
        }
    }
}
