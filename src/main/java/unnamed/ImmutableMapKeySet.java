/*
 * A read-only view of a map's keys. contains asks the map and counts a key as present only when
 * its lookup is non-null. Iteration and array copying use the list, and size uses the map's entry
 * count, so the list and the map must hold the same keys.
 */
package unnamed;

import java.util.Iterator;

public final class ImmutableMapKeySet extends ReadOnlyCollection {
   public final transient ReadOnlyMap map;
   public final transient ReadOnlyList list;

   public ImmutableMapKeySet(ReadOnlyMap map, ReadOnlyList list) {
      super((byte)2);
      this.map = map;
      this.list = list;
   }

   @Override
   public final boolean contains(Object key) {
      return this.map.get(key) != null;
   }

   @Override
   public final Iterator iterator() {
      return this.list.listIterator(0);
   }

   @Override
   public final int copyIntoArray(Object[] target) {
      return this.list.copyElementsInto(target);
   }

   @Override
   public final int size() {
      return this.map.entryCount;
   }
}
