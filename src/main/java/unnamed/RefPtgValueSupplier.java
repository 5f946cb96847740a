/*
 * Supplies one property of a formula reference token on each get call, picked by the method id
 * byte fixed at construction: 0 returns the row, 1 whether the row is relative, 2 the column, and
 * 3 whether the column is relative.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.ss.formula.ptg.RefPtgBase;

public final class RefPtgValueSupplier implements Supplier {
    public final byte aMethodId;
    public final RefPtgBase aRefPtg;

    public RefPtgValueSupplier(final RefPtgBase refPtgBase, final byte methodId) {
        super();
        this.aMethodId = methodId;
        this.aRefPtg = refPtgBase;
    }

    @Override
    public final Object get() {
        final byte aMethodId = this.aMethodId;
        final RefPtgBase aRefPtg = this.aRefPtg;
        switch (aMethodId) {
            default: {
                // Other ids read the formatReference supplier from the token's generic properties
                // map and return its value.
                return aRefPtg.getGenericProperties().get("formatReference").get();
            }
            case 0: {
                return aRefPtg.getRow();
            }
            case 1: {
                return aRefPtg.isRowRelative();
            }
            case 2: {
                return aRefPtg.getColumn();
            }
            case 3: {
                return aRefPtg.isColRelative();
            }
        }
    }
}
