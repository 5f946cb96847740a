/*
 * Reads one property of an Apache POI chart AreaRecord each time get() is called, chosen by kind:
 * 0 gives the format flags, 1 stacked, 2 display as percentage, and any other value shadow.
 */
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
        AreaRecord record = this.record;
        // Results come back boxed: a number for kind 0 and a Boolean for every other kind.
        switch(kind) {
            case 0:
		    return record.getFormatFlags();
            case 1:
		    return record.isStacked();
            case 2:
		    return record.isDisplayAsPercentage();
		default:
		    return record.isShadow();
        }
    }
}
