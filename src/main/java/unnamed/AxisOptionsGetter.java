/*
 * Supplies one field of the captured AxisOptionsRecord, chosen by a code fixed at construction and
 * read again on each get call; the record's current value is returned, not a snapshot.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.chart.AxisOptionsRecord;

public final class AxisOptionsGetter implements Supplier {
   public final byte field;
   public final AxisOptionsRecord record;

   public AxisOptionsGetter(AxisOptionsRecord record, byte field) {
      this.field = field;
      this.record = record;
   }

   @Override
   public final Object get() {
      byte field = this.field;
      AxisOptionsRecord record = this.record;
      Object value;
      // Codes 0 to 7 return fields a to h in that order; every other code, negatives included,
      // returns i.
      switch(field) {
      case 0:
         value = record.a;
         break;
      case 1:
         value = record.b;
         break;
      case 2:
         value = record.c;
         break;
      case 3:
         value = record.d;
         break;
      case 4:
         value = record.e;
         break;
      case 5:
         value = record.f;
         break;
      case 6:
         value = record.g;
         break;
      case 7:
         value = record.h;
         break;
      default:
         value = record.i;
      }

      return value;
   }
}
