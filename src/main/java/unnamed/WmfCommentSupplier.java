/*
 * Defers reads from one EMF comment record that carries WMF data: kind 0 returns its bounds, and
 * any other kind returns the WMF data.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hemf.record.emf.HemfComment;

public final class WmfCommentSupplier implements Supplier
{
    public final byte kind;
    public final HemfComment.EmfCommentDataWMF data;
    
    public WmfCommentSupplier(final HemfComment.EmfCommentDataWMF data, final byte kind) {
        this.kind = kind;
        this.data = data;
    }
    
    @Override
    public final Object get() {
        // The record is read on each get, not when the supplier is built.
        switch (this.kind) {
            default: {
                return this.data.getWMFData();
            }
            case 0: {
                return this.data.getBounds();
            }
        }
    }
}
