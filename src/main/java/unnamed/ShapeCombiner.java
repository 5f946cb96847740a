/*
 * Adapts HwmfRegionMode.b to BiFunction, casting both arguments to Shape and returning its result.
 */
package unnamed;

import java.awt.Shape;
import java.util.function.BiFunction;

import org.apache.poi.hwmf.record.HwmfRegionMode;

public final class ShapeCombiner implements BiFunction {
    @Override
    public final Object apply(Object p1, Object p2) {
        return HwmfRegionMode.b((Shape) p1, (Shape) p2);
    }
}
