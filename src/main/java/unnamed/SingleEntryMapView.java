/*
 * Shows the backing entries array, which holds a key and then its value, as a read-only list with
 * at most one immutable entry.
 */
package unnamed;

import java.util.AbstractMap;

public final class SingleEntryMapView extends AbstractReadOnlyList {
  public final SingletonImmutableEntrySet backing;

  public SingleEntryMapView(SingletonImmutableEntrySet backing)
  {
    super();
    this.backing = backing;
  }

  @Override
  public Object get(int index) {
    SingletonImmutableEntrySet map = backing;
    final int size = (map.singleton)?1 :0;
    IndexChecks.checkIndex(index, size);
    // Index 0 reads slots 0 and 1.
    int i = index << 1;
    Object key = map.entries[i];
    // A null key or value throws NullPointerException here.
    key.getClass();
    Object value = map.entries[i + 1];
    value.getClass();
    return new AbstractMap.SimpleImmutableEntry(key, value);
  }

  @Override
  public int size() {
    return ((backing).singleton)? 1 : 0;
  }
}
