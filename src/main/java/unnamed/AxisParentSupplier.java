/*
 * Supplies one field of an AxisParentRecord, chosen by a kind byte fixed at construction. Kinds 0
 * to 3 pick the axis type, x, y and width, and kind 4 picks the height.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.chart.AxisParentRecord;

public final class AxisParentSupplier implements Supplier {
    public final byte kind;
    public final AxisParentRecord record;

    public AxisParentSupplier(AxisParentRecord record, byte kind) {
        this.kind = kind;
        this.record = record;
    }

    @Override
    public Object get() {
        switch(kind) {
            case 0:
                return record.getAxisType();
            case 1:
                return record.getX();
            case 2:
                return record.getY();
            case 3:
                return record.getWidth();
            case 4:
            // Any kind outside 0 to 4 falls into the same branch as 4, so an unknown kind still
            // yields the height rather than an error.
            default:
                return record.getHeight();
        }
    }
}
