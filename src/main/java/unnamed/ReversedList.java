/*
 * A reversed view over another FixedList that stores no elements itself: index i maps to original
 * index size-1-i. With size 5, get(0) reads original.get(4), and reverse returns the original, so
 * double reversal does not nest views.
 */
package unnamed;

public final class ReversedList extends FixedList {
    public final transient FixedList original;

    public ReversedList(FixedList forward) {
        super((byte) 3);
        this.original = forward;
    }

    @Override
    public final FixedList reverse() {
        return original;
    }

    @Override
    public final FixedList subList(int start, int end) {
        IndexChecks.checkPositionIndexes(start, end, size());
        // Range ends swap and mirror: subList(1, 3) on size 5 takes original.subList(2, 4) and
        // reverses it.
        return original.subList(original.size() - end, original.size() - start).reverse();
    }

    @Override
    public final boolean contains(Object obj) {
        return original.contains(obj);
    }

    @Override
    public final Object get(int index) {
        IndexChecks.checkElementIndex(index, size());
        return original.get(original.size() - 1 - index);
    }

    @Override
    public final int indexOf(Object obj) {
        // The first match in reversed order is the last match in the original, so lastIndexOf is
        // mirrored.
        int index = original.lastIndexOf(obj);
        return index >= 0 ? original.size() - 1 - index : -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        int index = original.indexOf(obj);
        return index >= 0 ? original.size() - 1 - index : -1;
    }

    @Override
    public final int size() {
        return original.size();
    }
}
