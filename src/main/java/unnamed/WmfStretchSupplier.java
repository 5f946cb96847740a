/*
 * Returns one property of a WMF DIB stretch-blit record on demand: index 0 gives the raster
 * operation, 1 the source bounds, 2 the destination bounds, and any other value the target.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hwmf.record.HwmfFill;

public final class WmfStretchSupplier implements Supplier
{
    public final byte index;
    public final HwmfFill.WmfDibStretchBlt stretchBlt;

    public WmfStretchSupplier(HwmfFill.WmfDibStretchBlt wmfDibStretchBlt, byte index) {
        this.index = index;
        this.stretchBlt = wmfDibStretchBlt;
    }

    @Override
    public final Object get() {
        return switch (this.index) {
            case 0 -> this.stretchBlt.getRasterOperation();
            case 1 -> this.stretchBlt.getSrcBounds();
            case 2 -> this.stretchBlt.getDstBounds();
            default -> this.stretchBlt.getTarget();
        };
    }
}
