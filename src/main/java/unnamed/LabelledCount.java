/*
 * An immutable pair of a text label and an integer count.
 */
package unnamed;

public final class LabelledCount {
   public final int count;
   public final String label;

   public LabelledCount(String label, int count) {
      this.label = label;
      this.count = count;
   }
}
