/*
 * Iterates six indexed collection types, with the constructor fixing kind and its source. For
 * attributes (kind 0), i holds the store size seen at construction and size is the read cursor.
 * Every other kind uses i as the cursor and size as the count taken at construction. Only the
 * attribute kind checks for outside changes and supports remove, which keeps its snapshot in step
 * with the store.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

/** Iterator over one of several indexed collections, selected by {@code kind}. */
public final class ValueIterator implements Iterator {
  public final byte kind;
  public final Iterable outer;
  /**
   * Cursor for kinds 1 to 5; for kind 0, the store size expected by hasNext and next.
   */
  public int i;
  /**
   * Count for kinds 1 to 5, fixed at construction, so later growth or shrinkage is not seen; for
   * kind 0, the attribute cursor.
   */
  public int size;

  public ValueIterator(IndexedValues object) {
    this.kind = 3;
    this.outer = object;
    this.i = 0;
    this.size = object.count();
  }

  public ValueIterator(AttributeStore attributes) {
    this.kind = 0;
    this.outer = attributes;
    this.i = attributes.size;
    this.size = 0;
  }

  public ValueIterator(IndexedEntries buffer) {
    this.kind = 4;
    this.outer = buffer;
    this.i = 0;
    this.size = buffer.count();
  }

  public ValueIterator(IndexedItems buffer) {
    this.kind = 5;
    this.outer = buffer;
    this.i = 0;
    this.size = buffer.count();
  }

  public ValueIterator(ElementList buffer) {
    this.kind = 1;
    this.outer = buffer;
    this.i = 0;
    this.size = buffer.size();
  }

  public ValueIterator(EntryList buffer) {
    this.kind = 2;
    this.outer = buffer;
    this.i = 0;
    this.size = buffer.size();
  }

  /**
   * Returns true if there are more elements. For attributes, a change of the underlying store made
   * outside of {@link #remove()} throws a ConcurrentModificationException.
   */
  @Override
  public final boolean hasNext() {
    switch (kind) {
      case 0:
        {
          AttributeStore at = (AttributeStore) outer;
          // A store whose size differs from the snapshot throws, so adding or removing attributes
          // outside remove() is detected on the next call.
          if (at.size != i) {
            throw new ConcurrentModificationException(
                "Use Iterator#remove() instead to remove attributes while iterating.");
          } else
            while (size < at.size && AttributeStore.isInternalKey(at.keys[size])) {
              size++; // skip internal attributes
            }
          return size < at.size;
        }
      case 4:
        {
          return i < size;
        }
      case 1:
        return i < size;
      case 2:
        return i < size;
      case 3:
        return i < size;
      default:
        return i < size;
    }
  }

  /**
   * Returns the next element. For attributes, a change of the underlying store made outside of
   * {@link #remove()} throws a ConcurrentModificationException.
   */
  @Override
  public final Object next() {
    switch (kind) {
      case 0:
        {
          AttributeStore at = (AttributeStore) outer;
          if (at.size != i) {
            throw new ConcurrentModificationException(
                "Use Iterator#remove() instead to remove attributes while iterating.");
          } else if (size >= at.size) {
            // End of iteration goes through IterationErrors.noSuchElement(); null is returned only
            // if that call returns.
            IterationErrors.noSuchElement();
            return null;
          }
          final String name = at.keys[size];
          // Each call builds a new AttributeEntry for the key and value at the cursor, linked to
          // the store.
          final AttributeEntry attribute = new AttributeEntry(name, ((String) at.values[size]), at);
          size++;
          return attribute;
        }
      case 4:
        {
          if (i >= size) {
            IterationErrors.noSuchElement();
            return null;
          }
          return ((IndexedEntries) outer).itemAt(i++);
        }
      case 1:
        {
          if (i >= size) {
            IterationErrors.noSuchElement();
            return null;
          }
          return ((ElementList) outer).valueAt(i++);
        }
      case 2:
        {
          if (i >= size) {
            IterationErrors.noSuchElement();
            return null;
          }
          return ((EntryList) outer).valueAt(i++);
        }
      case 3:
        {
          if (i >= size) {
            IterationErrors.noSuchElement();
            return null;
          }
          return ((IndexedValues) outer).itemAt(i++);
        }
      default:
        {
          if (i >= size) {
            IterationErrors.noSuchElement();
            return null;
          }
          return ((IndexedItems) outer).itemAt(i++);
        }
    }
  }

  /** Removes the last attribute returned by {@link #next()}; other kinds do not support removal. */
  @Override
  public final void remove() {
    switch (kind) {
      case 0:
        ((AttributeStore) outer).removeAt(--size);
        i--;
        return;
      case 4:
        throw new UnsupportedOperationException();
      case 1:
        throw new UnsupportedOperationException();
      case 2:
        throw new UnsupportedOperationException();
      case 3:
        throw new UnsupportedOperationException();
      default:
        throw new UnsupportedOperationException();
    }
  }
}
