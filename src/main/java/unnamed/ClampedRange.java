/*
 * Keeps an int range and derives a clamped current value and target value from a base and a
 * spacing.
 */
package unnamed;

public final class ClampedRange {
   public int base;
   public int spacing;
   public int minValue;
   public int maxValue;
   public int currentValue;
   public int targetValue;

   public final int clampToRange(double value) {
      return (int)Math.round(Math.max((double)this.minValue, Math.min((double)this.maxValue, value)));
   }

   /**
    * If min exceeds max, both bounds collapse to base. E.g. base 10, spacing 42 and range 0 to 100
    * give current 10 and target round(10 + 10) = 20.
    */
   public final void configure(int base, int spacing, int min, int max) {
      this.base = base;
      this.spacing = spacing;
      this.minValue = min <= max ? min : base;
      this.maxValue = min > max ? base : max;
      this.currentValue = this.clampToRange((double)this.base);
      this.targetValue = this.clampToRange((double)this.base + (double)this.spacing / 4.2);
   }
}
