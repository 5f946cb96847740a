package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hslf.record.VBAInfoAtom;

/**
 * Supplies one of the values of a {@link VBAInfoAtom}, chosen by the selector.
 */
public final class VbaInfoSupplier implements Supplier {
    public final byte selector;
    public final VBAInfoAtom atom;

    public VbaInfoSupplier(final VBAInfoAtom atom, final byte selector) {
        this.selector = selector;
        this.atom = atom;
    }

    @Override
    public final Object get() {
        // Selector 0 yields d and 1 yields e. Every other value, including negatives, yields f.
        switch (this.selector) {
            case 0:  return atom.getPersistIdRef();
            case 1: return atom.isHasMacros();
            default: return atom.getVersion();
        }
    }
}
