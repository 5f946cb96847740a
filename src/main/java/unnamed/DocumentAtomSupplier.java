/*
 * Reads one value from a POI DocumentAtom on demand; the selector chosen at construction decides
 * which field get() returns. The field is read when get() runs, so the result reflects the atom's
 * state at that moment rather than at construction. Numeric fields come back boxed, and flag
 * fields come back as Boolean.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hslf.record.DocumentAtom;

public final class DocumentAtomSupplier implements Supplier {
    public final byte selector;
    public final DocumentAtom atom;
    public DocumentAtomSupplier(DocumentAtom atom, byte selector) {
        super();
        this.selector = selector;
        this.atom = atom;
    }

    @Override public final Object get() {
        Object value;
        boolean flag;
        int nextTag = selector;
        DocumentAtom recordAtom = this.atom;
        // Selectors 0 to 3 and 9 to 12 return a field as stored. Selector 4 returns the SlideSize
        // constant whose ordinal is m. Selectors 5 to 8 return true for a non-zero field. Any
        // other selector, negative ones included, returns i.
        switch (nextTag) {
                case 0:
                    value = recordAtom.d;
                    break;
                case 1:
                    value = recordAtom.j;
                    break;
                case 2:
                    value = recordAtom.k;
                    break;
                case 3:
                    value = recordAtom.l;
                    break;
                case 4:
                    // An m outside the range of SlideSize ordinals throws
                    // ArrayIndexOutOfBoundsException.
                    value = DocumentAtom.SlideSize.values()[recordAtom.m];
                    break;
                case 5:
                    flag = recordAtom.n != 0? true : false;
                    value = flag;
                    break;
                case 6:
                    flag = recordAtom.o != 0 ? true : false;
                    value = flag;
                    break;
                case 7:
                    flag = recordAtom.p != 0 ? true : false;
                    value = flag;
                    break;
                case 8:
                    flag = recordAtom.q != 0 ? true : false;
                    value = flag;
                    break;
                case 9:
                    value = recordAtom.e;
                    break;
                case 10:
                    value = recordAtom.f;
                    break;
                case 11:
                    value = recordAtom.g;
                    break;
                case 12:
                    value = recordAtom.h;
                    break;
                default:
                    value = recordAtom.i;
                    break;
            }
        return value;
    }
}
