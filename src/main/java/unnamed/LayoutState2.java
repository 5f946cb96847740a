/*
 * Mutable holder of display settings: style, focus, alpha, scale, grid size, spacing, visibility
 * and enabled flag. It has no behavior.
 */
package unnamed;

public final class LayoutState2 {
    public PdfFile style;
    public boolean focusable;
    public float alpha;
    public float scaleX;
    public float scaleY;
    public int columns;
    public int rows;
    public int spacing;
    public boolean visible;
    public boolean enabled;
}
