/*
 * Supplies one property of an Apache POI WMF scan record each time get is called, with the
 * property chosen by a byte code fixed at construction. Each value is fetched from the record's
 * generic property map, a map of suppliers keyed by property name, and invoked at call time. The
 * two scanline properties are returned as list views over their arrays, so primitive arrays are
 * exposed as Lists too.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.List;
import java.util.function.Supplier;

import org.apache.poi.hwmf.record.HwmfWindowing;

public final class WmfScanFieldSupplier
        implements Supplier<Object> {
    public final HwmfWindowing.WmfScanObject scanObject;
    /**
     * 0 to 4 select count, top, bottom, left_scanline and right_scanline; any other value,
     * including a negative one, selects count2.
     */
    public final byte selector;

    public WmfScanFieldSupplier(HwmfWindowing.WmfScanObject scanObject, byte selector) {
        this.selector = selector;
        this.scanObject = scanObject;
    }

    @Override
    public final Object get() {
        byte selector = this.selector;
        HwmfWindowing.WmfScanObject scanObject = this.scanObject;
        switch (selector) {
            case 0:
                // Looks up the named supplier and invokes it; a key missing from the map gives
                // null, and calling get on it throws NullPointerException.
                return scanObject.getGenericProperties().get("count").get();
            case 1:
                return scanObject.getGenericProperties().get("top").get();
            case 2:
                return scanObject.getGenericProperties().get("bottom").get();
            case 3:
                return asListView(scanObject.getGenericProperties().get("left_scanline").get());
            case 4:
                return asListView(scanObject.getGenericProperties().get("right_scanline").get());
            default:
                return scanObject.getGenericProperties().get("count2").get();
        }
    }

    /**
     * Returns a read-only List backed by the array without copying it, boxing each element through
     * reflection. Later writes to the array show through, and add or set throw
     * UnsupportedOperationException. A non-array argument fails on first access.
     */
    private static List<Object> asListView(Object array) {
        return new AbstractList<Object>() {
            @Override
            public Object get(int index) {
                return Array.get(array, index);
            }

            @Override
            public int size() {
                return Array.getLength(array);
            }
        };
    }
}
