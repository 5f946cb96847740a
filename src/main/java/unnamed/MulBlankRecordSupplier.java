package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.MulBlankRecord;

public final class MulBlankRecordSupplier implements Supplier {
    public final byte index;
    public final MulBlankRecord record;

    public MulBlankRecordSupplier(MulBlankRecord record, byte i) {
        this.index = i;
        this.record = record;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        switch (this.index) {
            case 0:
                return Integer.valueOf(this.record.a);
            case 1:
                return Integer.valueOf(this.record.b);
            case 2:
                return Integer.valueOf(this.record.d);
            default:
                return this.record.c;
        }
    }
}
