/*
 * Supplies one generic property of a deleted 3D reference token, chosen by index: 0 gives
 * externSheetIndex, and any other value gives unused1.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.ss.formula.ptg.DeletedRef3DPtg;

public final class DeletedRef3DSupplier implements Supplier {
    public final byte index;
    public final DeletedRef3DPtg ref;

    public DeletedRef3DSupplier(DeletedRef3DPtg deletedRef3DPtg, byte i) {
        this.index = i;
        this.ref = deletedRef3DPtg;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        // Each call looks the property up again and invokes its supplier, so nothing is cached
        // here.
        switch (this.index) {
            case 0:
                return this.ref.getGenericProperties().get("externSheetIndex").get();
            default:
                return this.ref.getGenericProperties().get("unused1").get();
        }
    }
}
