/*
 * Function over a series index that either fetches an existing area-chart series (mode 0) or
 * inserts a new series (any other mode). The whole lookup or insert runs while holding the chart's
 * monitor.
 */
package unnamed;

import java.util.function.Function;

import org.openxmlformats.schemas.drawingml.x2006.chart.CTAreaSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTAreaChartImpl;

public final class AreaSerAccessor implements Function {
    public final byte mode;
    public final CTAreaChartImpl impl;

    public AreaSerAccessor(CTAreaChartImpl impl, byte mode) {
        this.mode = mode;
        this.impl = impl;
    }

    @Override
    public Object apply(Object o) {
        // The input must be an Integer, or the cast fails with ClassCastException.
        switch (mode) {
            case 0: {
                int idx = (Integer) o;
                synchronized (impl.monitor()) {
                    CTAreaSer res =
                            impl.getSerArray(idx);
                    // A null series at that index is turned into IndexOutOfBoundsException, so
                    // callers never receive null.
                    if (res == null) {
                        throw new IndexOutOfBoundsException();
                    }
                    return res;
                }
            }
            // Every mode other than 0 inserts at the given index and returns the new series.
            default: {
                int idx1 = (Integer) o;
                synchronized (impl.monitor()) {
                    return impl.insertNewSer(idx1);
                }
            }
        }
    }
}
