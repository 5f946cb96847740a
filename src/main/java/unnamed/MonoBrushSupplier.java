/*
 * Supplies one property of an EMF mono-brush record, chosen by id: 0 gives the pen index, 1 the
 * color usage, and any other value the bitmap; each call reads the record afresh.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hemf.record.emf.HemfMisc;

public final class MonoBrushSupplier implements Supplier {
   public final byte id;
   public final HemfMisc.EmfCreateMonoBrush brush;

   public MonoBrushSupplier(HemfMisc.EmfCreateMonoBrush brush, byte id) {
      this.id = id;
      this.brush = brush;
   }

   @Override
   public final Object get() {
      switch (this.id) {
         case 0:
            return this.brush.getPenIndex();
         case 1:
            return this.brush.getColorUsage();
         default:
            return this.brush.getBitmap();
      }
   }
}
