/*
 * Every instance carries the same fixed version code. Ordering, equality and hashing use only that
 * code, while toString returns a fixed label that does not depend on it.
 */
package unnamed;

public final class SdkVersion implements Comparable {
   public static final SdkVersion CURRENT = new SdkVersion();
   public final int versionCode = 132116;

   @Override
   public final int compareTo(Object other) {
      SdkVersion version = (SdkVersion)other;
      // Throws NullPointerException for a null argument before the subtraction runs.
      version.getClass();
      // Positive, zero or negative as this code is above, equal to or below the other.
      return this.versionCode - version.versionCode;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         SdkVersion version = null;
         if (other instanceof SdkVersion) {
            version = (SdkVersion)other;
         }

         if (version == null) {
            return false;
         } else {
            return this.versionCode == version.versionCode;
         }
      }
   }

   @Override
   public final int hashCode() {
      return this.versionCode;
   }

   @Override
   public final String toString() {
      return "2.4.20";
   }
}
