/*
 * Consumer that writes its argument into one array field of an EMF+ path gradient brush data
 * object, chosen by kind. Kinds 0 and 2 set the float array i, kind 1 sets the Color array j, and
 * any other kind sets the float array k.
 */
package unnamed;

import java.util.function.Consumer;

import org.apache.poi.hemf.record.emfplus.HemfPlusBrush;
import org.apache.poi.java.awt.Color;

public final class PathGradientBrushSetter implements Consumer {

    public final byte kind;
    public final HemfPlusBrush.EmfPlusPathGradientBrushData brushData;

    public PathGradientBrushSetter(HemfPlusBrush.EmfPlusPathGradientBrushData brushData, byte kind) {
        this.kind = kind;
        this.brushData = brushData;
    }

    @Override
    public void accept(Object args) {
        byte kind=this.kind;
        HemfPlusBrush.EmfPlusPathGradientBrushData brushData=this.brushData;
        switch (kind) {
            case 0:
                // An argument of the wrong array type throws ClassCastException.
                brushData.i = (float[])args;
                break;
            case 1:
                brushData.j = (Color[])args;
                break;
            case 2:
                brushData.i = (float[])args;
                break;
            default:
                brushData.k = (float[])args;
        }
    }
}
