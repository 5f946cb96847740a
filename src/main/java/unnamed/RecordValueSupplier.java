/*
 * Supplies, on demand, one of three values read from an OldLabelRecord, chosen by the kind code
 * given at construction.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.logging.log4j.Logger;
import org.apache.poi.hssf.record.OldLabelRecord;
import org.apache.poi.hssf.record.OldStringRecord;

public final class RecordValueSupplier implements Supplier {
    public final byte kind;
    public final OldLabelRecord record;

    public RecordValueSupplier(OldLabelRecord record, byte value) {
        this.kind = value;
        this.record = record;
    }

    @Override
    public final Object get() {
        byte kind = this.kind;
        OldLabelRecord record = this.record;
        switch (kind) {
            case 0:
                Logger logger = OldLabelRecord.i;
                return record.a();
            case 1:
                return record.f;
            // Any kind other than 0 or 1 lands here and combines the record's g and h fields
            // through OldStringRecord.a.
            default:
                return OldStringRecord.a(record.g, record.h);
        }
    }
}
