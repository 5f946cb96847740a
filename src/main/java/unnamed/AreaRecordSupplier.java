package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.chart.AreaRecord;

public final class AreaRecordSupplier implements Supplier {
    public final byte kind;
    public final AreaRecord record;

    public AreaRecordSupplier(AreaRecord areaRecord, byte kind) {
        this.kind = kind;
        this.record = areaRecord;
    }

    @Override
    public final Object get() {
        byte kind = this.kind;
        AreaRecord record = this.record;
        switch(kind) {
            case 0:
		    return record.a;
            case 1:
		    return AreaRecord.b.b(record.a);
            case 2:
		    return AreaRecord.c.b(record.a);
		default:
		    return AreaRecord.d.b(record.a);
        }
    }
}
