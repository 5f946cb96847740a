/*
 * Supplier bound to a TextObjectRecord that returns one value chosen by kind. Kinds 0 to 2 pass
 * the record's field a to the static members k, l and m of TextObjectRecord. Kinds 3 to 7 return
 * the stored fields b, g, c, d and e. Any other kind returns f.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.TextObjectRecord;
import org.apache.poi.util.BitField;

public final class TextRecordSupplier implements Supplier {

        public final TextObjectRecord target;
        /**
         * Fixed at construction, so each instance always supplies the same value.
         */
        public final byte kind;

        public TextRecordSupplier(TextObjectRecord record, byte kind) {
            this.kind = kind;
            target = record;
        }

        @Override
        public final Object get() {
            switch (kind) {
                case 0:
                    // Kinds 0 and 1 call method a, and kind 2 calls method b, each on field a.
                    return TextObjectRecord.k.a(target.a);
                case 1:
                    return TextObjectRecord.l.a(target.a);
                case 2:
                    return TextObjectRecord.m.b(target.a);
                case 3:
                    return target.b;
                case 4:
                    return target.g;
                case 5: {
                    BitField bitField = TextObjectRecord.k;
                    return target.c;
                }
                case 6: {
                    BitField bitField = TextObjectRecord.k;
                    return target.d;
                }
                case 7: {
                    BitField bitField = TextObjectRecord.k;
                    return target.e;
                }
                // Kind 8 and any out-of-range kind both end here.
                default: {
                    BitField bitField = TextObjectRecord.k;
                    return target.f;
                }
            }
        }
    }
