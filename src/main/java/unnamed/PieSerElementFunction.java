/*
 * Maps an Integer index to a series of a 3D pie chart while holding the chart's monitor lock. Mode
 * 0 fetches the existing series at that index, and any other mode inserts a new series there.
 */
package unnamed;

import java.util.function.Function;

import org.openxmlformats.schemas.drawingml.x2006.chart.CTPieSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTPie3DChartImpl;

public final class PieSerElementFunction implements Function {
    public final byte mode;
    public final CTPie3DChartImpl chart;

    public PieSerElementFunction(CTPie3DChartImpl chart, byte mode) {
        this.mode = mode;
        this.chart = chart;
    }

    @Override
    public final Object apply(Object obj) {
        byte b = mode;
        CTPie3DChartImpl baseObj = this.chart;
        // The argument must be an Integer; any other type throws ClassCastException at this cast.
        int idx = (int) obj;
        switch (b) {
            case 0:
                CTPieSer found;
                synchronized (baseObj.monitor()) {
                    // 查找该索引处的元素
                    found = baseObj.getSerArray(idx);
                    // Turns a null lookup into IndexOutOfBoundsException, so mode 0 never returns
                    // null.
                    if (found == null) {
                        throw new IndexOutOfBoundsException();
                    }
                }
                return found;
            default:
                CTPieSer inserted;
                synchronized (baseObj.monitor()) {
                    // 插入用户元素
                    inserted = baseObj.insertNewSer(idx);
                }
                return inserted;
        }
    }
}
