/*
 * Immutable left, top, right and bottom insets with value-based equals and hashCode, per-side max
 * and min, and conversion to and from android.graphics.Insets. The factory methods route through
 * of, which hands back the shared NONE instance when all sides are zero. The public constructor
 * always makes a new object, which still equals NONE when all its sides are zero.
 */
package unnamed;

import android.graphics.Insets;

public final class InsetsValue {
   public static final InsetsValue NONE = new InsetsValue(0, 0, 0, 0);
   public final int left;
   public final int top;
   public final int right;
   public final int bottom;

   public InsetsValue(int left, int top, int right, int bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }

   public static InsetsValue max(InsetsValue first, InsetsValue second) {
      // Works side by side: the max of (1, 5, 0, 2) and (3, 0, 0, 4) is (3, 5, 0, 4), and the min
      // of the same pair is (1, 0, 0, 2).
      return of(Math.max(first.left, second.left), Math.max(first.top, second.top), Math.max(first.right, second.right), Math.max(first.bottom, second.bottom));
   }

   public static InsetsValue min(InsetsValue first, InsetsValue second) {
      return of(Math.min(first.left, second.left), Math.min(first.top, second.top), Math.min(first.right, second.right), Math.min(first.bottom, second.bottom));
   }

   // All-zero insets share one instance
   public static InsetsValue of(int left, int top, int right, int bottom) {
      return left == 0 && top == 0 && right == 0 && bottom == 0 ? NONE : new InsetsValue(left, top, right, bottom);
   }

   /**
    * Copies the platform object's four fields; the result is NONE when all of them are zero.
    */
   public static InsetsValue fromPlatform(Insets insets) {
      return of(insets.left, insets.top, insets.right, insets.bottom);
   }

   public final Insets toPlatform() {
      return Insets.of(this.left, this.top, this.right, this.bottom);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }

      if (other != null) {
         Class otherClass = other.getClass();
         if (InsetsValue.class == otherClass) {
            InsetsValue insets = (InsetsValue)other;
            if (this.bottom != insets.bottom) {
               return false;
            }

            if (this.left != insets.left) {
               return false;
            }

            if (this.right != insets.right) {
               return false;
            }

            return this.top == insets.top;
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      int hash = this.left;
      // Folds the sides in left, top, right, bottom order with multiplier 31; (1, 2, 3, 4) hashes
      // to ((1*31+2)*31+3)*31+4 = 31810.
      return ((hash * 31 + this.top) * 31 + this.right) * 31 + this.bottom;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Insets{left=");
      builder.append(this.left);
      builder.append(", top=");
      builder.append(this.top);
      builder.append(", right=");
      builder.append(this.right);
      builder.append(", bottom=");
      builder.append(this.bottom);
      builder.append("}");
      return builder.toString();
   }
}
