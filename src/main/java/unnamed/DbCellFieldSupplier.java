/*
 * Supplies one of two DBCellRecord fields on each get call: a when referenceKind is 0, and b for
 * any other value.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.DBCellRecord;

public final class DbCellFieldSupplier
implements Supplier {

    public final byte referenceKind;
    public final DBCellRecord record;

    public DbCellFieldSupplier(DBCellRecord record, byte referenceKind) {
        this.referenceKind = referenceKind;
        this.record = record;
    }

    @Override
    public final Object get() {
        byte referenceKind = this.referenceKind;
        DBCellRecord record = this.record;
        return switch (referenceKind) {
            case 0 -> record.a;
            default -> record.b;
        };
    }
}
