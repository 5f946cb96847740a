/*
 * Supplies one field of a TxMasterStyleAtom, chosen by kind: 0 returns field e and any other kind
 * returns field f, read fresh on each get call.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hslf.record.TxMasterStyleAtom;

public final class MasterStyleSupplier implements Supplier {
    public final byte kind;
    public final TxMasterStyleAtom atom;

    public MasterStyleSupplier(TxMasterStyleAtom atom, byte kind) {
        super();
        this.kind = kind;
        this.atom = atom;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                return this.atom.getParagraphStyles();
            }
            default: {
                return this.atom.getCharacterStyles();
            }
        }
    }
}
