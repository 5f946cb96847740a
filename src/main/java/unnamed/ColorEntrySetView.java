/*
 * Presents an ArrayBackedMap as a live set and chooses its behaviour by kind. Kind 0 acts as the
 * entry set and matches key and value, while any other kind acts on keys alone. Size, emptiness
 * and clearing go straight to the map, iteration hands the map to an EntryIterator tagged 0 or 1,
 * and adding always fails. Each removing method calls prepareForModification on the map before it
 * looks anything up or removes anything.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class ColorEntrySetView extends AbstractSetView {
  public final byte kind;
  public final ArrayBackedMap map;

  public ColorEntrySetView(ArrayBackedMap map, byte kind) {
    super(0);
    this.kind = kind;
    this.map = map;
  }

  @Override // java.util.AbstractCollection, java.util.Collection
  public final boolean add(Object obj) {
    // In kind 0, a null argument fails with NullPointerException from getClass and a non-entry
    // fails with ClassCastException, both before the UnsupportedOperationException is reached.
    switch (this.kind) {
      case 0:
        Map.Entry entry = (Map.Entry) obj;
        entry.getClass();
        throw new UnsupportedOperationException();
      default:
        throw new UnsupportedOperationException();
    }
  }

  @Override // java.util.AbstractCollection, java.util.Collection
  public final boolean addAll(Collection collection) {
    // getClass rejects a null collection with NullPointerException before either branch throws.
    collection.getClass();
    switch (this.kind) {
      case 0:
        throw new UnsupportedOperationException();
      default:
        throw new UnsupportedOperationException();
    }
  }

  @Override
  public final int getSize() {
    switch (this.kind) {
      case 0:
        // Both kinds report the map's size field directly.
        return this.map.size;
      default:
        return this.map.size;
    }
  }

  @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
  public final void clear() {
    switch (this.kind) {
      case 0:
        this.map.clear();
        return;
      default:
        this.map.clear();
        return;
    }
  }

  @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
  public final boolean contains(Object obj) {
    int i = this.kind;
    ArrayBackedMap map = this.map;
    switch (i) {
      case 0:
        // Entry matching example: for a map holding a→1, the entry (a,1) is found, (a,2) fails the
        // value check, and (b,1) fails because indexOf returns a negative index.
        if (!(obj instanceof Map.Entry)) {
          return false;
        }
        Map.Entry entry = (Map.Entry) obj;
        map.getClass();
        int indexOf2 = map.indexOf(entry.getKey());
        if (indexOf2 >= 0) {
          Object[] objArr = map.values;
          objArr.getClass();
          if (Equality.equal(objArr[indexOf2], entry.getValue())) {
            return true;
          }
        }
        return false;
      default:
        return map.containsKey(obj);
    }
  }

  @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
  public final boolean containsAll(Collection collection) {
    switch (this.kind) {
      case 0:
        collection.getClass();
        // Matching for the whole collection of entries is handed to the map in one call.
        return this.map.containsAllEntries(collection);
      default:
        return super.containsAll(collection);
    }
  }

  @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
  public final boolean isEmpty() {
    switch (this.kind) {
      case 0:
        return this.map.isEmpty();
      default:
        return this.map.isEmpty();
    }
  }

  @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set, java.lang.Iterable
  public final Iterator iterator() {
    int i = this.kind;
    ArrayBackedMap map = this.map;
    switch (i) {
      case 0:
        map.getClass();
        // The byte passed to EntryIterator follows the view's kind, and every non-zero kind
        // collapses to 1.
        return new EntryIterator(map, (byte) 0);
      default:
        map.getClass();
        return new EntryIterator(map, (byte) 1);
    }
  }

  @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
  public final boolean remove(Object obj) {
    int i = this.kind;
    ArrayBackedMap map = this.map;
    switch (i) {
      case 0:
        if (!(obj instanceof Map.Entry)) {
          return false;
        }
        Map.Entry entry = (Map.Entry) obj;
        map.getClass();
        // prepareForModification runs even when the entry turns out to be absent and nothing is
        // removed.
        map.prepareForModification();
        int indexOf = map.indexOf(entry.getKey());
        if (indexOf < 0) {
          return false;
        }
        Object[] objArr = map.values;
        objArr.getClass();
        // An entry whose key exists but whose value differs leaves the map unchanged and returns
        // false.
        if (!Equality.equal(objArr[indexOf], entry.getValue())) {
          return false;
        }
        map.removeAt(indexOf);
        return true;
      default:
        // Key mode removes by key alone, whatever value is stored under it.
        map.prepareForModification();
        int indexOf2 = map.indexOf(obj);
        if (indexOf2 < 0) {
          return false;
        }
        map.removeAt(indexOf2);
        return true;
    }
  }

  @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
  public final boolean removeAll(Collection collection) {
    int i = this.kind;
    ArrayBackedMap map = this.map;
    collection.getClass();
    switch (i) {
      case 0:
        map.prepareForModification();
        // Both kinds prepare the map, then leave the element-by-element work to the inherited
        // implementation.
        return super.removeAll(collection);
      default:
        map.prepareForModification();
        return super.removeAll(collection);
    }
  }

  @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
  public final boolean retainAll(Collection collection) {
    int i = this.kind;
    ArrayBackedMap map = this.map;
    collection.getClass();
    switch (i) {
      case 0:
        map.prepareForModification();
        return super.retainAll(collection);
      default:
        map.prepareForModification();
        return super.retainAll(collection);
    }
  }
}
