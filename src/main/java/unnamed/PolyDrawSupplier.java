/*
 * Supplier over an EMF poly-draw record: mode 0 returns the result of calling k() on it, and any
 * other mode returns its b field, read when get runs rather than at construction.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hemf.record.emf.HemfDraw;

public final class PolyDrawSupplier implements Supplier {
    public final byte mode;
    public final HemfDraw.EmfPolyDraw draw;

    public PolyDrawSupplier(HemfDraw.EmfPolyDraw draw, byte mode) {
        this.mode = mode;
        this.draw = draw;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        byte mode = this.mode;
        HemfDraw.EmfPolyDraw draw = this.draw;
        switch (mode) {
            case 0:
                return draw.k();
            default:
                return draw.b;
        }
    }
}
