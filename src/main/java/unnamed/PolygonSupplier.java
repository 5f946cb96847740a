/*
 * Supplies one of two values from an EMF poly-polygon record, chosen by the kind byte fixed at
 * construction.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hemf.record.emf.HemfDraw;

public final class PolygonSupplier implements Supplier {
    public final byte kind;
    public final HemfDraw.EmfPolyPolygon polygon;

    public PolygonSupplier(HemfDraw.EmfPolyPolygon emfPolyPolygon, byte b) {
        this.kind = b;
        this.polygon = emfPolyPolygon;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        byte b = this.kind;
        HemfDraw.EmfPolyPolygon emfPolyPolygon = this.polygon;
        // Kind 0 calls l(). Every other kind, not only 1, returns field b, read fresh on each get
        // call.
        switch (b) {
            case 0:
                return emfPolyPolygon.l();
            default:
                return emfPolyPolygon.b;
        }
    }
}
