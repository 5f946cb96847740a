/*
 * Function from an integer index to a radar series element of one CTRadarChartImpl. Kind 0 looks
 * up the existing series at that index, and any other kind inserts a new series there. Both return
 * the CTRadarSer.
 */
package unnamed;

import java.util.function.Function;

import org.openxmlformats.schemas.drawingml.x2006.chart.CTRadarSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTRadarChartImpl;

public final class RadarSerAccessor implements Function {
    public final byte kind;
    public final CTRadarChartImpl chart;

    public RadarSerAccessor(CTRadarChartImpl cTRadarChartImpl, byte kind) {
        this.kind = kind;
        this.chart = cTRadarChartImpl;
    }

    @Override
    public final Object apply(Object object) {
        CTRadarChartImpl cTRadarChartImpl = this.chart;
        // Auto-unboxing means a null argument throws NullPointerException before any lock is
        // taken.
        int intValue = ((Integer) object).intValue();
        switch (this.kind) {
            case (byte) 0: {
                CTRadarSer cTRadarSer;
                // The store is read under the chart's monitor after check_orphaned, so the lookup
                // does not interleave with other edits on the same chart.
                synchronized (cTRadarChartImpl.monitor()) {
                    cTRadarSer = cTRadarChartImpl.getSerArray(intValue);
                    // A lookup that finds nothing surfaces as IndexOutOfBoundsException instead of
                    // a null return.
                    if (cTRadarSer == null) {
                        throw new IndexOutOfBoundsException();
                    }
                }
                return cTRadarSer;
            }
            default: {
                CTRadarSer cTRadarSer;
                synchronized (cTRadarChartImpl.monitor()) {
                    cTRadarSer = cTRadarChartImpl.insertNewSer(intValue);
                }
                return cTRadarSer;
            }
        }
    }
}
