/*
 * Mutable record of how a cell looks: border style codes with a palette index per side, alignment
 * and reading-order codes, ARGB fill and font colours, font flags and size, wrapping and a number
 * format. Borders and fonts are set through group setters that replace several fields at once.
 * SheetView reads the fill, the font and both alignments when it draws a cell.
 */
package net.telrario.office.ss.model.style;

/**
 * How a cell looks: borders (style codes and palette colours), alignment, reading order, fill,
 * font and number format.
 */
public class CellStyle {
    /** Horizontal alignment codes: 0 general, 1 left, 2 centre, 3 right. */
    public static final short ALIGN_GENERAL = 0, ALIGN_LEFT = 1, ALIGN_CENTER = 2, ALIGN_RIGHT = 3;
    private short borderLeft, borderRight, borderTop, borderBottom;
    /**
     * Palette indexes, not ARGB values; they name entries of the workbook's palette.
     */
    private short borderLeftColorIdx, borderRightColorIdx, borderTopColorIdx, borderBottomColorIdx;
    private short horizontalAlign, verticalAlign, readingOrder;
    /**
     * 0 means no fill, and SheetView then leaves the grid lines showing. A fully transparent ARGB
     * value therefore also counts as no fill.
     */
    private int fillColor;
    /**
     * Opaque black by default, the same colour SheetView uses for a cell with no style.
     */
    private int fontColor = 0xFF000000;
    /**
     * SheetView multiplies this by 4/3 and the zoom, so 11 at zoom 1 gives a text size of about
     * 14.67.
     */
    private float fontSize = 11;
    private boolean bold, italic, underline, wrapText;
    private NumberFormat numberFormat;

    /**
     * The argument order is left, right, top, bottom, not clockwise.
     */
    public void setBorders(short left, short right, short top, short bottom) {
        borderLeft = left;
        borderRight = right;
        borderTop = top;
        borderBottom = bottom;
    }

    /**
     * Same left, right, top, bottom order as setBorders, with palette indexes as the values.
     */
    public void setBorderColors(short left, short right, short top, short bottom) {
        borderLeftColorIdx = left;
        borderRightColorIdx = right;
        borderTopColorIdx = top;
        borderBottomColorIdx = bottom;
    }

    public short getBorderLeft() { return borderLeft; }

    public short getBorderRight() { return borderRight; }

    public short getBorderTop() { return borderTop; }

    public short getBorderBottom() { return borderBottom; }

    public short getBorderLeftColorIdx() { return borderLeftColorIdx; }

    public short getBorderRightColorIdx() { return borderRightColorIdx; }

    public short getBorderTopColorIdx() { return borderTopColorIdx; }

    public short getBorderBottomColorIdx() { return borderBottomColorIdx; }

    public short getHorizontalAlign() { return horizontalAlign; }

    /**
     * Takes the ALIGN_ codes. When drawing, SheetView turns ALIGN_GENERAL into right for numbers,
     * centre for booleans and errors, and left for anything else.
     */
    public void setHorizontalAlign(short align) { horizontalAlign = align; }

    /** 0 top, 1 centre, 2 bottom. */
    public short getVerticalAlign() { return verticalAlign; }

    public void setVerticalAlign(short align) { verticalAlign = align; }

    /** 0 by content, 1 left to right, 2 right to left. */
    public short getReadingOrder() { return readingOrder; }

    public void setReadingOrder(short order) { readingOrder = order; }

    /** ARGB fill colour; 0 for no fill. */
    public int getFillColor() { return fillColor; }

    public void setFillColor(int color) { fillColor = color; }

    public int getFontColor() { return fontColor; }

    public float getFontSize() { return fontSize; }

    public boolean isBold() { return bold; }

    public boolean isItalic() { return italic; }

    public boolean isUnderline() { return underline; }

    /**
     * Replaces all five font attributes together. No single-attribute setter exists, so changing
     * one means passing the current values of the other four.
     */
    public void setFont(float size, boolean bold, boolean italic, boolean underline, int color) {
        fontSize = size;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        fontColor = color;
    }

    public boolean isWrapText() { return wrapText; }

    public void setWrapText(boolean wrap) { wrapText = wrap; }

    public NumberFormat getNumberFormat() { return numberFormat; }

    public void setNumberFormat(NumberFormat format) { numberFormat = format; }
}
