/*
 * A Supplier that reads one element by index from a source object when get is called. kind decides
 * whether it takes an EmfPlusPath's d or c entry, turns a d entry into a point type, or asks a
 * Presentation for a slide. An out-of-range index fails only when get runs.
 */
package unnamed;

import java.util.function.Supplier;

import net.telrario.office.pg.control.Presentation;

import org.apache.poi.hemf.record.emfplus.HemfPlusPath;
import org.apache.poi.util.BitField;

public final class DeferredElement implements Supplier {

    public final byte kind;
    public final Object source;
    public final int index;

    public DeferredElement(Object source, int index, byte kind) {
        this.kind = kind;
        this.source = source;
        this.index = index;
    }


    @Override
    public final Object get() {
        byte kind = this.kind;
        int index = this.index;
        Object source = this.source;
        switch (kind) {
            case 0:
                BitField bf = HemfPlusPath.EmfPlusPath.e;
                return ((HemfPlusPath.EmfPlusPath) source).d[index];

            case 1:
                BitField bf2 = HemfPlusPath.EmfPlusPath.e;

                HemfPlusPath.EmfPlusPath emfPlusPath = (HemfPlusPath.EmfPlusPath) source;

                HemfPlusPath.EmfPlusPathPointType[] values = HemfPlusPath.EmfPlusPathPointType.values();
                // The value derived from d[index] is used as an ordinal into
                // EmfPlusPathPointType.values(), so it must fall within that enum's range or the
                // lookup throws ArrayIndexOutOfBoundsException.
                int value = HemfPlusPath.EmfPlusPath.g.a(emfPlusPath.d[index]);
                return values[value];

            case 2:
                BitField bf3 = HemfPlusPath.EmfPlusPath.e;
                return ((HemfPlusPath.EmfPlusPath) source).c[index];
            // Any kind above 2 treats source as a Presentation.
            default:
                return Presentation.slideAt(((Presentation) source), index);
        }
    }
}
