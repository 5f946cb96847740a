/*
 * Wraps a SortedMap as a ForwardingMap tied to a MapOwner. Ordering queries go straight to the
 * backing map, and every range view is wrapped in a new wrapper with the same owner. Key sets are
 * SortedKeySetView instances over the backing map.
 */
package unnamed;

import java.util.Comparator;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

public class SortedMapWrapper extends ForwardingMap implements SortedMap {
   public SortedSet keySetCache;
   public final MapOwner owner;

   public SortedMapWrapper(MapOwner owner, SortedMap map) {
      super(owner, map);
      this.owner = owner;
   }

   @Override
   public Set buildKeySet() {
      return this.createKeySet();
   }

   @Override
   public final Comparator comparator() {
      return this.getBackingMap().comparator();
   }

   public SortedSet createKeySet() {
      return new SortedKeySetView(this.owner, this.getBackingMap());
   }

   /**
    * The view is built on first use and reused by later keySet calls, while buildKeySet creates a
    * fresh one on each call.
    */
   public SortedSet getCachedKeySet() {
      SortedSet cached = this.keySetCache;
      SortedSet keySet = cached;
      if (cached == null) {
         keySet = this.createKeySet();
         this.keySetCache = keySet;
      }

      return keySet;
   }

   /**
    * Casts the inherited delegate and assumes it holds a SortedMap.
    */
   public SortedMap getBackingMap() {
      return (SortedMap) this.delegate;
   }

   @Override
   public final Object firstKey() {
      return this.getBackingMap().firstKey();
   }

   @Override
   public SortedMap headMap(Object toKey) {
      // Wraps the backing map's headMap view, which the SortedMap contract keeps backed by the
      // original map; subMap and tailMap follow the same pattern.
      return new SortedMapWrapper(this.owner, this.getBackingMap().headMap(toKey));
   }

   @Override
   public Set keySet() {
      return this.getCachedKeySet();
   }

   @Override
   public final Object lastKey() {
      return this.getBackingMap().lastKey();
   }

   @Override
   public SortedMap subMap(Object fromKey, Object toKey) {
      return new SortedMapWrapper(this.owner, this.getBackingMap().subMap(fromKey, toKey));
   }

   @Override
   public SortedMap tailMap(Object fromKey) {
      return new SortedMapWrapper(this.owner, this.getBackingMap().tailMap(fromKey));
   }
}
