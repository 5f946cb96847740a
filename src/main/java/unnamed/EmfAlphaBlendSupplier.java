/*
 * Returns one field of an EmfAlphaBlend record, chosen by a selector byte fixed at construction,
 * so one class can serve as several getters. The field is read again on every get call, so later
 * changes to the record show up.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hemf.record.emf.HemfFill;

public final class EmfAlphaBlendSupplier implements Supplier {
    public final byte selector;
    public final HemfFill.EmfAlphaBlend blend;

    public EmfAlphaBlendSupplier(HemfFill.EmfAlphaBlend emfAlphaBlend, byte selector) {
        this.selector = selector;
        this.blend = emfAlphaBlend;
    }

    @Override
    public Object get() {
        // Selectors 0 to 9 each map to a fixed field. Any other value, negatives included, falls
        // to default and returns field i.
        switch (this.selector) {
            case (byte) 0:
                return this.blend.a;
            case (byte) 1:
                return this.blend.j;
            case (byte) 2:
                return this.blend.k;
            case (byte) 3:
                return this.blend.b;
            case (byte) 4:
                return this.blend.c;
            case (byte) 5:
                return this.blend.d;
            case (byte) 6:
                return this.blend.e;
            case (byte) 7:
                return this.blend.f;
            case (byte) 8:
                return this.blend.g;
            case (byte) 9:
                return this.blend.h;
            default:
                return this.blend.i;
        }
    }
}
