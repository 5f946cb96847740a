/*
 * Supplies one field of a MulBlankRecord chosen by index: 0 gives the row, 1 the first column, 2
 * the last column, and any other value an array of the per-column xf indexes.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.MulBlankRecord;

public final class MulBlankRecordSupplier implements Supplier {
    public final byte index;
    public final MulBlankRecord record;

    public MulBlankRecordSupplier(MulBlankRecord record, byte index) {
        this.index = index;
        this.record = record;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        switch (this.index) {
            case 0:
                return Integer.valueOf(this.record.getRow());
            case 1:
                return Integer.valueOf(this.record.getFirstColumn());
            case 2:
                return Integer.valueOf(this.record.getLastColumn());
            default:
                // The record keeps its xf array private; it is read back one column at a time.
                short[] xfs = new short[this.record.getNumColumns()];
                // The array is new on each call and holds one element per column, so changing it
                // does not affect the record.
                for (int i = 0; i < xfs.length; i++) {
                    xfs[i] = this.record.getXFAt(i);
                }
                return xfs;
        }
    }
}
