package unnamed;

import java.util.Arrays;
import java.util.function.Supplier;

import org.apache.poi.hssf.record.DConRefRecord;
import org.apache.poi.util.StringUtil;

public final class DConRefValueSupplier implements Supplier<Object> {
   public final DConRefRecord record;
   public final byte type;

   public DConRefValueSupplier(DConRefRecord record, byte type) {
      this.type = type;
      this.record = record;
   }

   private Integer getByte() {
      return (int)this.record.c;
   }

   private Integer getInt() {
      return (int)this.record.d;
   }

   @Override
   public final Object get() {
      switch(this.type) {
         case 0:
            return this.record.a;
         case 1:
            return this.record.b;
         case 2:
            return this.getByte();
         case 3:
            return this.getInt();
         case 4:
            return this.record.e;
         case 5:
            return this.record.f;
         default:
            return this.getText();
      }
   }

   private String getText() {
      byte[] string = this.record.g;
      String lastTextString = null;
      if (string != null) {
         int offset;
         // skip leading control bytes
         for(offset = 1; offset < string.length && string[offset] < 32; ++offset) {
         }

         lastTextString = (new String(Arrays.copyOfRange(string, offset, string.length), StringUtil.b)).replace("\u0003", "/");
      }

      return lastTextString;
   }
}
