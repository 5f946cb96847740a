/*
 * Supplies one value from the wrapped EscherDgRecord, chosen by kind: 0 returns d0(), 1 and 2
 * return f and g, and any other kind returns a shifted right by four bits, as a short.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.ddf.EscherDgRecord;

public final class EscherDgRecordSupplier implements Supplier {
    public final EscherDgRecord record;
    public final byte kind;

    public EscherDgRecordSupplier(EscherDgRecord record, byte kind) {
        this.kind = kind;
        this.record = record;
    }

    @Override
    public final Object get() {
        byte kind = this.kind;
        EscherDgRecord record = this.record;
        switch (kind) {
            case 0: {
                short staticValue = EscherDgRecord.h;
                return record.d0();
            }
            case 1: {
                return record.f;
            }
            case 2: {
                return record.g;
            }
            default: {
                // Example: a = 0x0123 gives 0x12, which is 18.
                return (short)(record.a >> 4);
            }
        }
    }
}
