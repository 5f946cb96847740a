/*
 * Supplies one field of an Apache POI CRNRecord, chosen by kind. Kind 0 returns c, kind 1 returns
 * b widened to int, and kind 2 returns a widened to int. Every other kind returns d.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.CRNRecord;

public final class CrnRecordSupplier implements Supplier {

    public final byte kind;
    public final CRNRecord record;

    public CrnRecordSupplier(CRNRecord record, byte kind) {
        this.kind = kind;
        this.record = record;
    }
    @Override
    public final Object get() {
        byte kind = this.kind;
        CRNRecord record = this.record;
        switch (kind) {
            case 0: {
                return record.c;
            }
            case 1: {
                return (int) record.b;
            }
            case 2: {
                return (int) record.a;
            }
            default: {
                return record.d;
            }
        }
    }
}
