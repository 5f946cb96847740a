/*
 * Supplies one value from a NameRecord, chosen by kind. Kind 0 gives a computed size and kind 2
 * the name length. Every other kind returns a field or method result as it is, with kind 13 and
 * every unlisted kind returning e.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.NameRecord;

public final class NameRecordValueSupplier implements Supplier {
   public final byte kind;
   public final NameRecord record;

   public NameRecordValueSupplier(NameRecord record, byte kind) {
      this.kind = kind;
      this.record = record;
   }

   @Override
   public final Object get() {
      NameRecord record = this.record;
      byte kind = this.kind;
      switch(kind) {
      case 0:
         // Total record size: fixed header, name, texts and formula
         int nameSize = 1;
         // When r() holds, the name counts as 1; otherwise it is g's length, doubled while e is
         // set, so a 5-character name with e set counts 10 and the running total after adding the
         // fixed 13 is 23.
         if (!record.r()) {
            nameSize = record.g.length();
            if (record.e) {
               nameSize <<= 1;
            }
         }

         nameSize += 13;
         int withFirstText = record.i.length() + nameSize;
         int withSecondText = record.j.length() + withFirstText;
         int withThirdText = record.k.length() + withSecondText;
         int withFourthText = record.l.length() + withThirdText;
         return record.h.h() + withFourthText;
      case 1:
         return record.f;
      case 2:
         // Uses the same length rule as kind 0, but without doubling for e.
         if (record.r()) {
            return 1;
         }

         return record.g.length();
      case 3:
         return record.p();
      case 4:
         return record.h.k();
      case 5:
         return record.i;
      case 6:
         return record.j;
      case 7:
         return record.k;
      case 8:
         return record.l;
      case 9:
         return record.a;
      case 10:
         return record.b;
      case 11:
         return record.c;
      case 12:
         return record.d;
      default:
         return record.e;
      }
   }
}
