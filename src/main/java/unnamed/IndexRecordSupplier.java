/*
 * Supplies an int field of the record, boxed as Integer: field a for kind 0 and field b for any
 * other kind. The field is read on each get call, not at construction.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.IndexRecord;

public final class IndexRecordSupplier implements Supplier {
   public final byte kind;
   public final IndexRecord record;

   public IndexRecordSupplier(IndexRecord record, byte kind) {
      this.kind = kind;
      this.record = record;
   }

   @Override
   public final Object get() {
      byte kind = this.kind;
      IndexRecord record = this.record;
      int value;
      switch(kind) {
         case 0:
            value = record.getFirstRow();
            break;
         default:
            value = record.getLastRowAdd1();
      }

      return value;
   }
}
