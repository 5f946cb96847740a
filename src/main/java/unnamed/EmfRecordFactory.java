/*
 * A Supplier that builds a fresh, empty Apache POI EMF record object on every get call, with the
 * record class chosen by the type byte set at construction. Types 0 to 28 each map to one drawing,
 * fill, palette, text, misc or windowing record. Any other value, including negative bytes, yields
 * EmfSelectClipPath. Because every call constructs a new object, one factory can serve repeated
 * reads of the same record kind, and each caller gets an independent record to fill in.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hemf.record.emf.HemfDraw;
import org.apache.poi.hemf.record.emf.HemfFill;
import org.apache.poi.hemf.record.emf.HemfMisc;
import org.apache.poi.hemf.record.emf.HemfPalette;
import org.apache.poi.hemf.record.emf.HemfText;
import org.apache.poi.hemf.record.emf.HemfWindowing;

public final class EmfRecordFactory implements Supplier {
    /**
     * Chosen once, so the same instance always builds the same record class.
     */
    public final byte type;

    public EmfRecordFactory(byte b) {
        this.type = b;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        switch (this.type) {
            case 0:
                // Most record constructors here take 0; EmfAlphaBlend, EmfPolyDraw and
                // EmfStrokePath are built with no arguments.
                return new HemfDraw.EmfEllipse(0);
            case 1:
                return new HemfDraw.EmfRectangle(0);
            case 2:
                return new HemfDraw.EmfRoundRect(0);
            case 3:
                return new HemfDraw.EmfArc(0);
            case 4:
                return new HemfDraw.EmfChord(0);
            case 5:
                return new HemfFill.EmfAlphaBlend();
            case 6:
                return new HemfDraw.EmfPie(0);
            case 7:
                return new HemfPalette.EmfSelectPalette(0);
            case 8:
                return new HemfPalette.EmfCreatePalette(0);
            case 9:
                return new HemfPalette.EmfSetPaletteEntries(0);
            case 10:
                return new HemfDraw.EmfPolyBezierTo(0);
            case 11:
                return new HemfPalette.EmfResizePalette(0);
            case 12:
                return new HemfPalette.EmfRealizePalette(0);
            case 13:
                return new HemfFill.EmfExtFloodFill(0);
            case 14:
                return new HemfDraw.EmfLineTo(0);
            case 15:
                return new HemfDraw.EmfArcTo(0);
            case 16:
                return new HemfText.SetTextJustification(0);
            case 17:
                // EmfPolyDraw is constructed without an argument, unlike the neighbouring draw
                // records.
                return new HemfDraw.EmfPolyDraw();
            case 18:
                return new HemfMisc.EmfSetMiterLimit(0);
            case 19:
                return new HemfDraw.EmfBeginPath(0);
            case 20:
                return new HemfDraw.EmfEndPath(0);
            case 21:
                return new HemfDraw.EmfPolylineTo(0);
            case 22:
                return new HemfDraw.EmfCloseFigure(0);
            case 23:
                return new HemfDraw.EmfFillPath(0);
            case 24:
                return new HemfDraw.EmfStrokeAndFillPath(0);
            case 25:
                return new HemfDraw.EmfStrokePath();
            case 26:
                return new HemfDraw.EmfFlattenPath(0);
            case 27:
                return new HemfWindowing.EmfSetViewportOrgEx(0);
            case 28:
                return new HemfDraw.EmfWidenPath(0);
            default:
                // As the default branch, it makes an unmapped type still return a record rather
                // than null or an exception.
                return new HemfWindowing.EmfSelectClipPath(0);
        }
    }
}
