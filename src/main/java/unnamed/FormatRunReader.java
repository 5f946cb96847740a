/*
 * Returns one of a FormatRun's two short fields, boxed as a Short: a for selector 0, b for any
 * other. Each call reads the run again.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.common.FormatRun;

public final class FormatRunReader implements Supplier {
   public final byte selector;
   public final FormatRun run;

   public FormatRunReader(FormatRun run, byte selector) {
      this.selector = selector;
      this.run = run;
   }

   @Override
   public final Object get() {
      switch(this.selector) {
      case 0:
         return this.run.getCharacterPos();
      default:
         return this.run.getFontIndex();
      }
   }
}
