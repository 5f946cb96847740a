/*
 * Supplies one of two values from a LabelSSTRecord, chosen by kind: 0 gives the result of u(), and
 * any other kind gives field d.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.LabelSSTRecord;

public final class SstStringSupplier implements Supplier {
    /**
     * Set at construction, and only the value 0 is told apart from the rest.
     */
    public final byte kind;
    public final LabelSSTRecord record;

    public SstStringSupplier(LabelSSTRecord record, byte kind) {
        super();
        this.kind = kind;
        this.record = record;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                return this.record.u();
            }
            default: {
                return this.record.d;
            }
        }
    }
}
