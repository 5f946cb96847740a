/*
 * A map entry that also links to its neighbours through next and prev and carries a deleted mark.
 * Key and value are fixed, and setValue always throws, so the node acts as a read-only entry.
 */
package unnamed;

import java.util.Map;

public final class LinkedMapNode implements Map.Entry, MapEntryMarker {
   public final EntryKey key;
   public LinkedMapNode next;
   public LinkedMapNode prev;
   public final EntryValue value;
   public boolean deleted;

   public LinkedMapNode(EntryKey key, EntryValue value) {
      this.key = key;
      this.value = value;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other instanceof LinkedMapNode) {
         LinkedMapNode node = (LinkedMapNode)other;
         if (this.key.equals(node.key)) {
            EntryValue value = this.value;
            EntryValue otherValue = node.value;
            // Keys compare with equals but values compare by identity, so two nodes whose values
            // are equal but distinct objects are unequal.
            if (value == otherValue) {
               return true;
            }
         }
      }

      return false;
   }

   @Override
   public final Object getKey() {
      return this.key;
   }

   @Override
   public final Object getValue() {
      return this.value;
   }

   @Override
   public final int hashCode() {
      int keyHash = this.key.hashCode();
      int valueHash = this.value.hashCode();
      // Combines the hashes as key * 31 + value. A null key or value throws NullPointerException
      // here.
      return keyHash * 31 + valueHash;
   }

   @Override
   public final Object setValue(Object value) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public final String toString() {
      EntryValue value = this.value;
      return "Entry(key=" + this.key + ", value=" + value + ")";
   }
}
