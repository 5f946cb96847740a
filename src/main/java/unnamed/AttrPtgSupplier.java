/*
 * Supplies one boxed value read from an AttrPtg, chosen by kind: 0 applies the static bit field
 * g's method b to field c, 1 returns c unchanged, 2 returns bits 8 to 15 of d, and any other kind
 * returns the low byte of d.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.ss.formula.ptg.AttrPtg;
import org.apache.poi.util.BitField;

public final class AttrPtgSupplier implements Supplier {
   public final byte kind;
   public final AttrPtg ptg;

   public AttrPtgSupplier(AttrPtg ptg, byte kind) {
      this.kind = kind;
      this.ptg = ptg;
   }

   @Override
   public final Object get() {
      byte kind = this.kind;
      AttrPtg ptg = this.ptg;
      switch (kind) {
         case 0:
            return AttrPtg.g.b(ptg.c);
         case 1:
            {
               BitField bitField = AttrPtg.g;
               return ptg.c;
            }
         case 2:
            {
               BitField bitField = AttrPtg.g;
               // Example: d = 0x1234 gives 0x12 here and 0x34 from the default branch.
               return ptg.d >> 8 & 255;
            }
         default:
            {
               BitField bitField = AttrPtg.g;
               return ptg.d & 255;
            }
      }
   }
}
