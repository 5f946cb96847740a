/*
 * An immutable edit whose constructor rejects any invalid value, so every instance holds a valid
 * type, page, point list, sizes and text. The point array is copied on the way in and on the way
 * out, so callers cannot change a mark after it is made.
 */
package net.telrario.officereader.ui.edit.pdf;

/**
 * One edit on a PDF page: text (0), highlight (1), ink (2) or signature (3). Points are page fractions 0..1: a
 * rectangle (left, top, right, bottom) for text and highlight, x,y pairs of a path otherwise. Invalid values throw
 * IllegalArgumentException.
 */
public final class PdfEditorMark {
    private final int type;
    private final int pageIndex;
    private final float[] points;
    private final int color;
    private final float strokeWidthPoints;
    private final float fontSizePoints;
    private final String text;

    public PdfEditorMark(int type, int pageIndex, float[] points, int color, float strokeWidthPoints, float fontSizePoints,
                         String text) {
        if (type < 0 || type > 3 || pageIndex < 0 || points == null) throw new IllegalArgumentException("Invalid mark");
        boolean rectangle = type == 0 || type == 1;
        // Rectangles need exactly 4 values; paths need an even count of at least 4, so 6 values (3
        // points) pass and 5 fail.
        if (rectangle ? points.length != 4 : points.length < 4 || (points.length & 1) != 0) {
            throw new IllegalArgumentException("Invalid mark points");
        }
        for (float point : points) {
            // NaN fails isFinite, so it is rejected with the out-of-range values.
            if (!Float.isFinite(point) || point < 0f || point > 1f) throw new IllegalArgumentException("Invalid mark points");
        }
        // A rectangle must have left < right and top < bottom; (0.2, 0.3, 0.2, 0.5) has zero width
        // and throws.
        if (rectangle && (points[0] >= points[2] || points[1] >= points[3])) throw new IllegalArgumentException("Empty mark");
        // Both sizes must be positive for every type, even the one that does not use them.
        if (!Float.isFinite(strokeWidthPoints) || strokeWidthPoints <= 0f || !Float.isFinite(fontSizePoints)
                || fontSizePoints <= 0f) {
            throw new IllegalArgumentException("Invalid mark size");
        }
        // Text marks need at least one non-whitespace character; a NUL character is refused in any
        // type.
        if (type == 0 && (text == null || text.trim().isEmpty())) throw new IllegalArgumentException("Empty text");
        if (text != null && text.indexOf('\0') >= 0) throw new IllegalArgumentException("Invalid text");
        this.type = type;
        this.pageIndex = pageIndex;
        this.points = points.clone();
        this.color = color;
        this.strokeWidthPoints = strokeWidthPoints;
        this.fontSizePoints = fontSizePoints;
        // A null text is stored as "", so getText never returns null.
        this.text = text == null ? "" : text;
    }

    public int getType() {
        return type;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public float[] getPoints() {
        // Returns a copy, so changing the returned array leaves the mark as it is.
        return points.clone();
    }

    public int getColor() {
        return color;
    }

    public float getStrokeWidthPoints() {
        return strokeWidthPoints;
    }

    public float getFontSizePoints() {
        return fontSizePoints;
    }

    public String getText() {
        return text;
    }
}
