/*
 * Lazy reader of one ChartFormatRecord value, chosen by a type code fixed at construction and
 * resolved each time get is called.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.chart.ChartFormatRecord;
import org.apache.poi.util.BitField;

public final class ChartFormatValueSupplier implements Supplier
{
    public final byte type;
    public final ChartFormatRecord record;

    public ChartFormatValueSupplier(final ChartFormatRecord record, final byte b) {
        this.type = b;
        this.record = record;
    }
    
    @Override
    public final Object get() {
        // The record is read at call time, not at construction, so later changes to its fields
        // show up in the result.
        byte type = this.type;
        final ChartFormatRecord record = this.record;
        // Codes 0 to 3 return a to d and 4 returns e unchanged. Code 5 returns e through the
        // static bit field g, and any other code returns f.
        switch (type) {
            case 0: {
                return record.a;
            }
            case 1: {
                return record.b;
            }
            case 2: {
                return record.c;
            }
            case 3: {
                return record.d;
            }
            case 4: {
                final BitField bitField = ChartFormatRecord.g;
                return record.e;
            }
            case 5: {
                return ChartFormatRecord.g.b(record.e);
            }
            default: {
                final BitField bitField = ChartFormatRecord.g;
                return record.f;
            }
        }
    }
}
