// A view of the elements fromIndex (inclusive) to toIndex (exclusive) of a ReadOnlyList.
package unnamed;

/**
 * Holds no copy of the elements; each get maps into the backing list at fromIndex plus the given
 * index.
 */
public final class ReadOnlySubList extends ReadOnlyList {
    public final ReadOnlyList list;
    public final int fromIndex;
    public final int size;

    public ReadOnlySubList(ReadOnlyList list, int fromIndex, int toIndex) {
        // toIndex may equal the list's size, and fromIndex may equal toIndex, which gives an empty
        // view.
        if (fromIndex < 0 || toIndex > list.size() || fromIndex > toIndex) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + list.size());
        }
        this.list = list;
        this.fromIndex = fromIndex;
        // For example, fromIndex 2 and toIndex 5 give size 3, and get(0) reads element 2 of the
        // backing list.
        this.size = toIndex - fromIndex;
    }

    @Override
    public Object get(int index) {
        // Bounds are checked against the view's own size, so in that example get(3) throws even if
        // the backing list has more elements.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
        return list.get(fromIndex + index);
    }

    @Override
    public int size() {
        return size;
    }
}
