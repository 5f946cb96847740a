package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.chart.DataFormatRecord;

public final class DataFormatSupplier implements Supplier {
    public final byte kind;
    public final DataFormatRecord record;

    public DataFormatSupplier(DataFormatRecord dataFormatRecord, byte b2) {
        this.kind = b2;
        this.record = dataFormatRecord;
    }

    /**
     * Kinds 0 to 3 return a record field directly; any other kind passes field d through
     * DataFormatRecord.e.b.
     */
    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return this.record.a;
            case 1:
                return this.record.b;
            case 2:
                return this.record.c;
            case 3:
                return this.record.d;
            default:
                return DataFormatRecord.e.b(this.record.d);
        }
    }
}
