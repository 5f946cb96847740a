/*
 * An insertion-ordered map with an optional read-only mode, whose equality and hashing compare
 * byte array contents rather than array identity. The mutable flag gates clear, put, putAll and
 * remove through checkMutable. IMMUTABLE_EMPTY has its flag cleared in the static block, and
 * mutableCopy produces writable copies. put and putAll reject null keys and values before anything
 * is stored.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

// Byte array keys and values are hashed and compared by content
public final class ByteArrayAwareMap extends LinkedHashMap {
   public static final ByteArrayAwareMap IMMUTABLE_EMPTY = new ByteArrayAwareMap();
   public boolean mutable;

   static {
      // Cleared after construction because the no-argument constructor sets mutable to true; with
      // the flag cleared, every write on the shared empty instance goes to
      // CollectionErrors.unsupported().
      IMMUTABLE_EMPTY.mutable = false;
   }

   public ByteArrayAwareMap() {
      this.mutable = true;
   }

   /**
    * An empty source yields a fresh map from the no-argument constructor; otherwise the contents
    * are copied through the Map constructor.
    */
   public final ByteArrayAwareMap mutableCopy() {
      if (this.isEmpty()) {
         return new ByteArrayAwareMap();
      } else {
         ByteArrayAwareMap copy = new ByteArrayAwareMap(this);
         // The Map constructor never assigns mutable, so without this line the field would keep
         // its default false and the copy would refuse writes.
         copy.mutable = true;
         return copy;
      }
   }

   /**
    * Returns quietly when writable; otherwise hands off to CollectionErrors.unsupported(). Every
    * mutator calls this before touching the map.
    */
   public final void checkMutable() {
      if (this.mutable) {
         return;
      }
      CollectionErrors.unsupported();
   }

   @Override
   public final void clear() {
      this.checkMutable();
      super.clear();
   }

   @Override
   public final Set entrySet() {
      // An empty map reports the shared empty set instead of its own entry view.
      return this.isEmpty() ? Collections.EMPTY_SET : super.entrySet();
   }

   @Override
   public final boolean equals(Object other) {
      // Sizes must match, every key here must be found by the other map's containsKey, and each
      // value pair must match: two byte arrays by Arrays.equals, anything else by equals. Example:
      // {k=[1,2]} equals another map holding k mapped to a distinct array [1,2].
      if (other instanceof Map) {
         Map map = (Map) other;
         if (this != map) {
            if (this.size() == map.size()) {
               Iterator iterator = this.entrySet().iterator();
               Object value;
               Object otherValue;
               do {
                  if (!iterator.hasNext()) {
                     return true;
                  }
                  Map.Entry entry = (Map.Entry) iterator.next();
                  if (!map.containsKey(entry.getKey())) {
                     return false;
                  }
                  value = entry.getValue();
                  otherValue = map.get(entry.getKey());
               } while (value instanceof byte[] && otherValue instanceof byte[]
                  ? Arrays.equals((byte[]) value, (byte[]) otherValue) : value.equals(otherValue));
            }
            return false;
         }
         return true;
      }
      return false;
   }

   @Override
   public final int hashCode() {
      // Sums keyHash XOR valueHash over the entries, so the result does not depend on insertion
      // order. Byte array keys and values are hashed by content through ByteHashing.hashRange over
      // their full length, and a zero content hash is replaced by 1 for both.
      int hash = 0;
      for (Map.Entry entry : (Set<Map.Entry>) this.entrySet()) {
         Object key = entry.getKey();
         boolean keyIsBytes = key instanceof byte[];
         int valueHash = 1;
         int keyHash;
         if (keyIsBytes) {
            byte[] bytes = (byte[]) key;
            int length = bytes.length;
            keyHash = ByteHashing.hashRange(length, 0, bytes, length);
            if (keyHash == 0) {
               keyHash = 1;
            }
         } else {
            keyHash = key.hashCode();
         }

         Object value = entry.getValue();
         if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            int length = bytes.length;
            int bytesHash = ByteHashing.hashRange(length, 0, bytes, length);
            if (bytesHash != 0) {
               valueHash = bytesHash;
            }
         } else {
            valueHash = value.hashCode();
         }

         hash += keyHash ^ valueHash;
      }

      return hash;
   }

   @Override
   public final Object put(Object key, Object value) {
      this.checkMutable();
      byte[] empty = ByteHashing.EMPTY;
      // Calling getClass() on a null key or value throws NullPointerException, so put never stores
      // a null.
      key.getClass();
      value.getClass();
      return super.put(key, value);
   }

   @Override
   public final void putAll(Map map) {
      this.checkMutable();
      // Every entry is checked before any is stored, so a null anywhere in the argument leaves
      // this map unchanged.
      for (Object key : map.keySet()) {
         byte[] empty = ByteHashing.EMPTY;
         key.getClass();
         map.get(key).getClass();
      }

      super.putAll(map);
   }

   @Override
   public final Object remove(Object key) {
      this.checkMutable();
      return super.remove(key);
   }

   public ByteArrayAwareMap(Map map) {
      super(map);
   }
}
