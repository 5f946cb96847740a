/*
 * Mutable holder for a long whose equality, hash code and text all derive from that single value.
 */
package unnamed;

import java.util.Objects;

public final class LongValue {
   /**
    * Changing value changes hashCode, so a holder already stored in a HashMap or HashSet may no
    * longer be found.
    */
   public long value;

   @Override
   public final boolean equals(Object o) {
      boolean result = true;
      if (this == o) {
         return true;
      } else if (!(o instanceof LongValue)) {
         return false;
      } else {
         LongValue other = (LongValue) o;
         if (this.value != other.value) {
            result = false;
         }

         return result;
      }
   }

   @Override
   public final int hashCode() {
      return Objects.hash(this.value);
   }

   @Override
   public final String toString() {
      return Long.toString(this.value);
   }
}
