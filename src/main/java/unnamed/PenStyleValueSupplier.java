/*
 * Supplies one property of an HwmfPenStyle on each get call, picked by the method id byte fixed at
 * construction. Ids 0 and 1 turn a value derived from the style's a field into the matching
 * HwmfLineCap or HwmfLineJoin constant. Ids 2 and 3 return the result of a call on the style
 * itself, and id 4 and every other id pass the a field to a static helper.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hwmf.record.HwmfPenStyle;

public final class PenStyleValueSupplier implements Supplier {
    public final byte aMethodId;
    public final HwmfPenStyle aPenStyle;

    public PenStyleValueSupplier(final HwmfPenStyle hwmfPenStyle, final byte methodId) {
        super();
        this.aMethodId = methodId;
        this.aPenStyle = hwmfPenStyle;
    }

    @Override
    public final Object get() {
        final byte aMethodId = this.aMethodId;
        // Holds the lookup result; it stays null when no enum constant matches.
        Object o = null;
        final HwmfPenStyle aPenStyle = this.aPenStyle;
        switch (aMethodId) {
            // Any id other than 0 to 4, negative bytes included, lands here.
            default: {
                return HwmfPenStyle.f.b(aPenStyle.a);
            }
            case 0: {
                final int capValue = HwmfPenStyle.d.a(aPenStyle.a);
                final HwmfPenStyle.HwmfLineCap[] values = HwmfPenStyle.HwmfLineCap.values();
                // Linear search over the enum constants for the one whose a equals capValue; the
                // first match wins.
                for (int length = values.length, i = 0; i < length; ++i) {
                    final HwmfPenStyle.HwmfLineCap obj = values[i];
                    if (obj.a == capValue) {
                        o = obj;
                        break;
                    }
                }
                return o;
            }
            case 1: {
                // Same lookup as case 0, but over the HwmfLineJoin constants.
                final int joinValue = HwmfPenStyle.e.a(aPenStyle.a);
                final HwmfPenStyle.HwmfLineJoin[] values2 = HwmfPenStyle.HwmfLineJoin.values();
                for (int length2 = values2.length, j = 0; j < length2; ++j) {
                    final HwmfPenStyle.HwmfLineJoin obj2 = values2[j];
                    if (obj2.a == joinValue) {
                        o = obj2;
                        break;
                    }
                }
                return o;
            }
            case 2: {
                return aPenStyle.h();
            }
            case 3: {
                return aPenStyle.j();
            }
            case 4: {
                return HwmfPenStyle.c.b(aPenStyle.a);
            }
        }
    }
}
