/*
 * Supplies one value from a sheet-properties record, boxed as an Integer, so a single class can
 * serve as a getter for either field.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.chart.SheetPropertiesRecord;

public final class SheetPropertySupplier implements Supplier {
    public final byte selector;
    public final SheetPropertiesRecord record;

    public SheetPropertySupplier(SheetPropertiesRecord record, byte selector) {
        this.selector = selector;
        this.record = record;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        byte selector = this.selector;
        SheetPropertiesRecord record = this.record;
        // Selector 0 gives the flags; any other selector gives the getEmpty value.
        return selector == 0 ? Integer.valueOf(record.getFlags()) : Integer.valueOf(record.getEmpty());
    }
}
