/*
 * Supplies a menu count from an MMS record, boxed as a Byte and chosen by the kind fixed at
 * construction.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.MMSRecord;

public final class RecordSupplier implements Supplier {
    public final byte kind;
    public final MMSRecord record;

    public RecordSupplier(MMSRecord mMSRecord, byte kind) {
        this.kind = kind;
        this.record = mMSRecord;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        byte count;
        // Kind 0 reads the add-menu count and any other kind reads the delete-menu count. The
        // value is read on each get call, not at construction.
        switch (this.kind) {
            case 0:
                count = this.record.getAddMenuCount();
                return Byte.valueOf(count);
            default:
                count = this.record.getDelMenuCount();
                return Byte.valueOf(count);
        }
    }
}
