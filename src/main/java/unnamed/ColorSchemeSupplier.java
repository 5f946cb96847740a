/*
 * Exposes one field of an Apache POI ColorSchemeAtom as a Supplier, with the field picked by the
 * byte index fixed at construction; get() reads that field from the atom on every call rather than
 * caching it.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hslf.record.ColorSchemeAtom;

public final class ColorSchemeSupplier implements Supplier
{
    public final byte index;
    public final ColorSchemeAtom atom;
    
    public ColorSchemeSupplier(final ColorSchemeAtom atom, final byte index) {
        this.index = index;
        this.atom = atom;
    }
    
    @Override
    public final Object get() {
        final byte index = this.index;
        final ColorSchemeAtom atom = this.atom;
        // Indices 0 to 6 select fields d through j in order, so index 3 returns g; any other
        // index, negative ones included, returns k.
        switch (index) {
            default: {
                return atom.k;
            }
            case 0: {
                return atom.d;
            }
            case 1: {
                return atom.e;
            }
            case 2: {
                return atom.f;
            }
            case 3: {
                return atom.g;
            }
            case 4: {
                return atom.h;
            }
            case 5: {
                return atom.i;
            }
            case 6: {
                return atom.j;
            }
        }
    }
}
