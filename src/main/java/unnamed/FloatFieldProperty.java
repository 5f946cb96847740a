/*
 * Float accessor that ignores the target and reads or writes the held ScaleHolder's scale field.
 */
package unnamed;

public final class FloatFieldProperty extends AbstractFloatAccessor {
   public final ScaleHolder holder;

   public FloatFieldProperty(ScaleHolder holder) {
      this.holder = holder;
   }

   @Override
   public float getFloat(Object target) {
      return this.holder.scale;
   }

   @Override
   public void setFloat(Object target, float value) {
      this.holder.scale = value;
   }
}
