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
                return this.record.getGenericProperties().get("grbit1").get();
            case 1:
                return (int) this.record.getGenericProperties().get("grbit2").get();
            case 2:
                return (int) this.record.getGenericProperties().get("citmShow").get();
            case 3:
                return this.record.getGenericProperties().get("isxdiSort").get();
            case 4:
                return this.record.getGenericProperties().get("isxdiShow").get();
            default:
                return this.record.getGenericProperties().get("subtotalName").get();
        }
    }
}
