/*
 * Maps an Integer index to a key-value pair read from two of the brush's parallel arrays, and
 * colorMapperId chooses which arrays. Id 0 uses both values as stored, while id 1 and every other
 * id pass the second value through the brush's a method. A non-Integer argument fails with
 * ClassCastException.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.function.Function;

import org.apache.poi.hemf.record.emfplus.HemfPlusBrush;

public final class GradientColorMapper implements Function {
   public final byte colorMapperId;
   public final HemfPlusBrush.EmfPlusLinearGradientBrushData brush;

   public GradientColorMapper(HemfPlusBrush.EmfPlusLinearGradientBrushData brush, byte colorMapperId) {
      this.colorMapperId = colorMapperId;
      this.brush = brush;
   }

   @Override
   public final Object apply(Object i) {
      switch (this.colorMapperId) {
         case 0:
            return new AbstractMap.SimpleEntry<>(this.brush.g[(Integer)i], this.brush.h[(Integer)i]);
         case 1:
            return new AbstractMap.SimpleEntry<>(this.brush.k[(Integer)i], this.brush.a(this.brush.l[(Integer)i]));
         default:
            return new AbstractMap.SimpleEntry<>(this.brush.i[(Integer)i], this.brush.a(this.brush.j[(Integer)i]));
      }
   }
}
