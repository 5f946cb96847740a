/*
 * Wraps an ExtendedPivotTableViewFieldsRecord as a Supplier that yields one of its fields, picked
 * by a fixed kind code.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.pivottable.ExtendedPivotTableViewFieldsRecord;

public final class PivotFieldSupplier implements Supplier {
    public final ExtendedPivotTableViewFieldsRecord record;
    public final byte kind;

    public PivotFieldSupplier(final ExtendedPivotTableViewFieldsRecord extendedPivotTableViewFieldsRecord, final byte kind) {
        this.kind = kind;
        this.record = extendedPivotTableViewFieldsRecord;
    }

    /**
     * Kinds 1 and 2 narrow their field to int before boxing, so callers get an Integer; any kind
     * outside 0 to 4, such as 9, falls through to h.
     */
    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return this.record.a;
            case 1:
                return (int) this.record.b;
            case 2:
                return (int) this.record.c;
            case 3:
                return this.record.d;
            case 4:
                return this.record.e;
            default:
                return this.record.h;
        }
    }
}
