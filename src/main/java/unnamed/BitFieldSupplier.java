/*
 * Wraps one DSFRecord and, on each get call, reads one of two values from it, chosen by the mode
 * byte fixed at construction.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.DSFRecord;

public final class BitFieldSupplier implements Supplier {

   public final byte mode;
   public final DSFRecord record;


   public BitFieldSupplier(DSFRecord record, byte mode) {
      this.mode = mode;
      this.record = record;
   }

   @Override
   public final Object get() {
      DSFRecord record = this.record;
      // Mode 0 returns the current value of the generic property named options; any other mode
      // returns the BIFF5 book-stream flag, boxed.
      switch(mode) {
      case 0:
         return record.getGenericProperties().get("options").get();
      default:
         return record.isBiff5BookStreamPresent();
      }
   }
}
