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
        // Variant picks the field. Any value other than 0 to 3 reads d.
        switch(this.variant) {
            case 0:
                return this.colorExt.a;
            case 1:
                return this.colorExt.e;
            case 2:
                return this.colorExt.b;
            case 3:
                return this.colorExt.c;
            default:
                return this.colorExt.d;
        }
    }
}
