/*
 * Supplies one value from an Apache POI RKRecord, chosen by kind. Kind 0 returns record.u(). Every
 * other kind returns RKUtil.a applied to record.d.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.RKRecord;
import org.apache.poi.hssf.util.RKUtil;

public final class RkRecordSupplier implements Supplier {

    public final byte kind;
    public final RKRecord record;

    public RkRecordSupplier(RKRecord record, byte kind) {
        this.kind = kind;
        this.record = record;
    }

    @Override
    public final Object get() {
        byte kind = this.kind;
        RKRecord record = this.record;
        switch (kind) {
            case 0: {
                return record.u();
            }
            default: {
                return RKUtil.a(record.d);
            }
        }
    }
}
