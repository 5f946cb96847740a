/*
 * Supplies one value of a HyperlinkRecord, chosen by a byte index. Indexes 0, 1 and 5 return
 * record fields directly, 3, 4 and 6 pass a field through HyperlinkRecord.r, 7 calls record.s(),
 * and index 2 wraps a nested supplier with a flag-name table. Every other index, negatives
 * included, returns record.d.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.logging.log4j.Logger;
import org.apache.poi.hssf.record.HyperlinkRecord;

public final class HyperlinkFieldSupplier implements Supplier {
    public final byte index;
    public final HyperlinkRecord record;

    public HyperlinkFieldSupplier(final HyperlinkRecord record, byte index) {
        this.index=index;
        this.record=record;
    }

    @Override
    public final Object get() {
         switch(index) {
            default:
            	return record.d;
            case 0:
                return record.a;
            case 1:
                return record.b;
            case 2:
                Logger log4jLogger = HyperlinkRecord.l;
                // Index 8 has no case, so this nested supplier falls to default and yields
                // record.d; the flag table therefore annotates that value.
                HyperlinkFieldSupplier supplier=new HyperlinkFieldSupplier(record,(byte)8);
                // Masks and names pair up by position, for example 8 with PLACE and 256 with
                // UNC_PATH.
                int[] flags={1, 2, 8, 20, 128, 256};
                String[] names={"URL", "ABS", "PLACE", "LABEL", "TARGET_FRAME", "UNC_PATH"};
                return new AnnotatedFlagSupplier(supplier, flags, names,(byte)0);
            case 3:
                return HyperlinkRecord.r(record.e);
            case 4:
                return HyperlinkRecord.r(record.f);
            case 5:
                return record.g;
            case 6:
                return HyperlinkRecord.r(record.j);
            case 7:
                return record.s();
            }
        }
}
