package net.telrario.office.ss.model.XLSModel;

/** Row geometry of the spreadsheet engine's legacy (BIFF) model. */
public final class ARow {
    private ARow() {
    }

    /** A row height stored in twips as display pixels: points (twips / 20) times pixels per point, plus padding. */
    public static float displayHeight(short heightTwips, float pixelsPerPoint, float padding) {
        return (heightTwips & 0xFFFF) / 20f * pixelsPerPoint + padding;
    }
}
