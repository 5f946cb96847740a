/*
 * Reads one property of an ExtendedColor only when get is called, so the same class can stand in
 * for several suppliers, each chosen by the variant byte given at construction.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.common.ExtendedColor;

public final class ColorComponentSupplier implements Supplier {
    public final byte variant;
    public final ExtendedColor colorExt;

    public ColorComponentSupplier(ExtendedColor extendedColor, byte b) {
        this.variant = b;
        this.colorExt = extendedColor;
    }

    @Override
    public Object get() {
        // Byte 0 gives the type, 1 the tint, 2 the color index and 3 the RGBA value; any other
        // byte, negatives included, falls through to the theme index.
        switch(this.variant) {
            case 0:
                return this.colorExt.getType();
            case 1:
                return this.colorExt.getTint();
            case 2:
                return this.colorExt.getColorIndex();
            case 3:
                return this.colorExt.getRGBA();
            default:
                return this.colorExt.getThemeIndex();
        }
    }
}
