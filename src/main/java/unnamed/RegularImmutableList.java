/*
 * Lists the first length slots of an array that may be longer. The array is stored without
 * copying, and internalArray returns it directly, starting at index 0.
 */
package unnamed;

import java.util.Objects;

/**
 * An {@link ImmutableList} implementation backed by an array.
 */
public final class RegularImmutableList extends ImmutableList {
  public static final RegularImmutableList EMPTY = new RegularImmutableList(0, new Object[0]);

  public final transient Object[] elements;
  public final transient int length;

  public RegularImmutableList(int length, Object[] array) {
    super((byte) 3);
    this.elements = array;
    this.length = length;
  }

  @Override
  public int size() {
    return length;
  }

  @Override
  public int internalArrayStart() {
    return 0;
  }

  @Override
  public int internalLength() {
    return length;
  }

  @Override
  public Object get(int index) {
    ByteReader2.checkElementIndex(index, length);
    Object element = elements[index];
    // Slots in range must not be null; a null slot throws NullPointerException.
    Objects.requireNonNull(element);
    return element;
  }

  @Override
  public int copyInto(Object[] dst) {
    // dst must hold at least length elements; returns how many were copied.
    System.arraycopy(elements, 0, dst, 0, length);
    return length;
  }

  @Override
  public Object[] internalArray() {
    return elements;
  }
}
