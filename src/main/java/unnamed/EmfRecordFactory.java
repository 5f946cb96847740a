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

    public EmfRecordFactory(byte type) {
        this.type = type;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        switch (this.type) {
            case 0:
                return new HemfDraw.EmfEllipse();
            case 1:
                return new HemfDraw.EmfRectangle();
            case 2:
                return new HemfDraw.EmfRoundRect();
            case 3:
                return new HemfDraw.EmfArc();
            case 4:
                return new HemfDraw.EmfChord();
            case 5:
                return new HemfFill.EmfAlphaBlend();
            case 6:
                return new HemfDraw.EmfPie();
            case 7:
                return new HemfPalette.EmfSelectPalette();
            case 8:
                return new HemfPalette.EmfCreatePalette();
            case 9:
                return new HemfPalette.EmfSetPaletteEntries();
            case 10:
                return new HemfDraw.EmfPolyBezierTo();
            case 11:
                return new HemfPalette.EmfResizePalette();
            case 12:
                return new HemfPalette.EmfRealizePalette();
            case 13:
                return new HemfFill.EmfExtFloodFill();
            case 14:
                return new HemfDraw.EmfLineTo();
            case 15:
                return new HemfDraw.EmfArcTo();
            case 16:
                return new HemfText.SetTextJustification();
            case 17:
                // EmfPolyDraw is constructed without an argument, like the neighbouring draw
                // records.
                return new HemfDraw.EmfPolyDraw();
            case 18:
                return new HemfMisc.EmfSetMiterLimit();
            case 19:
                return new HemfDraw.EmfBeginPath();
            case 20:
                return new HemfDraw.EmfEndPath();
            case 21:
                return new HemfDraw.EmfPolylineTo();
            case 22:
                return new HemfDraw.EmfCloseFigure();
            case 23:
                return new HemfDraw.EmfFillPath();
            case 24:
                return new HemfDraw.EmfStrokeAndFillPath();
            case 25:
                return new HemfDraw.EmfStrokePath();
            case 26:
                return new HemfDraw.EmfFlattenPath();
            case 27:
                return new HemfWindowing.EmfSetViewportOrgEx();
            case 28:
                return new HemfDraw.EmfWidenPath();
            default:
                // As the default branch, it makes an unmapped type still return a record rather
                // than null or an exception.
                return new HemfWindowing.EmfSelectClipPath();
        }
    }
}
