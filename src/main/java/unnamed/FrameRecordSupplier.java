/*
 * Supplier bound to one chart FrameRecord; the kind fixed at construction picks which property get
 * reads, so a single class serves four accessors.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.chart.FrameRecord;

public final class FrameRecordSupplier implements Supplier {

    public final FrameRecord record;
    public final byte kind;

    public FrameRecordSupplier(FrameRecord frameRecord, byte kind) {
        this.kind = kind;
        this.record = frameRecord;
    }

    @Override
    public final Object get() {
        // Kind 0 gives the border type, 1 the options, 2 the auto-size flag, and any other value
        // the auto-position flag; results are boxed.
        switch (kind) {
            case 0:
                return record.getBorderType();
            case 1:
                return record.getOptions();
            case 2:
                return record.isAutoSize();
            default:
                return record.isAutoPosition();
        }
    }
}
