/*
 * A Function that maps an Integer index to a table style element of one CTTableStyleImpl. Mode 0
 * looks up the existing element at that index, and any other mode inserts a new element there and
 * returns it.
 */
package unnamed;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTTableStyleElement;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableStyleImpl;

public final class TableStyleElementAccessor implements Function {

    public final byte mode;
    public final CTTableStyleImpl target;

    public TableStyleElementAccessor(final CTTableStyleImpl target, final byte mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public Object apply(final Object o) {
        final byte mode = this.mode;
        final CTTableStyleImpl target = this.target;
        // The input must be an Integer: any other type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        final int intValue = (Integer) o;
        switch (mode) {
            default: {
                // Both paths lock the store's monitor and check that the object is still attached
                // before touching its store.
                synchronized (target.monitor()) {
                    return target.insertNewTableStyleElement(intValue);
                }
            }
            case 0: {
                synchronized (target.monitor()) {
                    final CTTableStyleElement ctTableStyleElement = target.getTableStyleElementArray(intValue);
                    // A missing index becomes IndexOutOfBoundsException instead of a null result.
                    if (ctTableStyleElement == null) {
                        throw new IndexOutOfBoundsException();
                    }
                    return ctTableStyleElement;
                }
            }
        }
    }
}
