/*
 * Adapts HwmfRegionMode.f to a BiFunction, casting both arguments to Shape and passing them in
 * order.
 */
package unnamed;

import java.awt.Shape;
import java.util.function.BiFunction;

import org.apache.poi.hwmf.record.HwmfRegionMode;

public final class RegionModeFunction implements BiFunction
{
    @Override
    public final Object apply(Object obj, Object obj2) {
        return HwmfRegionMode.f((Shape)obj, (Shape)obj2);
    }
}
