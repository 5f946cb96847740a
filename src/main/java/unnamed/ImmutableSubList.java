/*
 * Presents a window of another range list by shifting indices by a fixed offset. Element reads and
 * nested sublists are passed to the underlying list, and the view reports that list's backing
 * array.
 */
package unnamed;

/**
 * A view of a contiguous subsequence of the elements of another {@link ImmutableRangeList}.
 */
public final class ImmutableSubList extends ImmutableRangeList {
  public final ImmutableRangeList list;
  public final transient int offset;
  public final transient int length;

  public ImmutableSubList(ImmutableRangeList list, int offset, int length) {
    super((byte) 3);

    this.list = list;
    this.offset = offset;
    this.length = length;
  }

  @Override public ImmutableRangeList subList(int fromIndex, int toIndex) {
    // Bounds are checked against this view's length before shifting, so a range that fits the
    // parent but not this window is rejected.
    IndexChecks.checkPositionIndexes(fromIndex, toIndex, length);
    return list.subList(fromIndex + offset, toIndex + offset);
  }

  @Override public Object get(int index) {
    IndexChecks.checkElementIndex(index, length);
    return list.get(index + offset);
  }

  @Override public Object[] backingArray() {
    return list.backingArray();
  }

  @Override public int size() {
    return length;
  }

  @Override public int startIndex() {
    return list.startIndex() + offset;
  }

  @Override public int endIndex() {
    // End is exclusive: for a parent starting at 2, offset 3 and length 4, the end is 9.
    return list.startIndex() + offset + length;
  }

}
