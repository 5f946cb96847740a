/*
 * Supplier over a POI ExtSSTRecord whose result depends on mode, reading the infoSubRecords array
 * from the record's generic properties.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.ExtSSTRecord;

public final class ExtSstSupplier implements Supplier {
    public final byte mode;
    public final ExtSSTRecord record;

    public ExtSstSupplier(ExtSSTRecord record,byte mode) {
        this.mode = mode;
        this.record = record;
    }

    @Override
    public Object get() {
        switch (mode){
            case 0:
                // Mode 0 returns count × 8 + 2, so 3 sub-records give 26; any other mode returns
                // the array itself.
                return ((Object[]) record.getGenericProperties().get("infoSubRecords").get()).length * 8 + 2;
            default:
                return ((Object[]) record.getGenericProperties().get("infoSubRecords").get());

        }
    }
}
