// A metafile drawing object: a pen (colour, width) or a brush (colour); isNull marks one that draws nothing.
package unnamed;

public final class PenStyle {
    public final int color;
    public final float width;
    public final boolean isPen;
    public final boolean isNull;

    public PenStyle(int color, float width, boolean isPen, boolean isNull) {
        this.color = color;
        this.width = width;
        this.isPen = isPen;
        this.isNull = isNull;
    }
}
