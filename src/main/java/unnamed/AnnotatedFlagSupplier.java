/*
 * Supplier that turns the value of another supplier into flag text, using Apache POI's
 * GenericRecordUtil with mask and name arrays matched by index. The kind byte picks the helper on
 * each get call.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.util.GenericRecordUtil;

public final class AnnotatedFlagSupplier implements Supplier {
    public final String[] names;
    public final byte kind;
    public final Supplier supplier;
    public final int[] masks;

    public AnnotatedFlagSupplier(Supplier supplier, int[] masks, String[] names, byte kind) {
        this.kind = kind;
        this.supplier = supplier;
        this.masks = masks;
        this.names = names;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        // Kinds 0 and 1 both use getBitsAsString, and any other kind uses getEnumBitsAsString.
        // Each call builds a new helper supplier and evaluates it at once, so the wrapped supplier
        // is read again every time.
        switch (this.kind) {
            case 0:
                return GenericRecordUtil.getBitsAsString(this.supplier, this.masks, this.names).get();
            case 1:
                return GenericRecordUtil.getBitsAsString(this.supplier, this.masks, this.names).get();
            default:
                return GenericRecordUtil.getEnumBitsAsString(this.supplier, this.masks, this.names).get();
        }
    }
}
