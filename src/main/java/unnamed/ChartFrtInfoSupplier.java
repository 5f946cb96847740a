/*
 * Supplies one field of a POI ChartFRTInfoRecord, chosen by a byte index fixed at construction.
 * Each call looks the field up by name in the record's generic property map and invokes the stored
 * supplier, so the value reflects the record's state at the moment of the call.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.chart.ChartFRTInfoRecord;

public final class ChartFrtInfoSupplier implements Supplier {
    public final ChartFRTInfoRecord record;
    public final byte index;

    /**
     * The index is stored without a range check.
     */
    public ChartFrtInfoSupplier(final ChartFRTInfoRecord chartFRTInfoRecord, byte index) {
        this.index=index;
        record=chartFRTInfoRecord;
    }

    @Override
    public final Object get() {
        final ChartFRTInfoRecord r = record;
        // Indices 0 to 3 return rt, grbitFrt, verOriginator and verWriter; any other value,
        // negatives included, returns rgCFRTIDs.
        switch (index) {
            case 0:
                return r.getGenericProperties().get("rt").get();
            case 1:
                return r.getGenericProperties().get("grbitFrt").get();
            case 2:
                return r.getGenericProperties().get("verOriginator").get();
            case 3:
                return r.getGenericProperties().get("verWriter").get();
            default:
                return r.getGenericProperties().get("rgCFRTIDs").get();
        }
    }
}
