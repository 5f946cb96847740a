/* A VML shape's box in pixels (VmlShapeConverter). */
package unnamed;

public final class ShapeBounds {
    public final double x;
    public final double y;
    public final double width;
    public final double height;

    /**
     * Stores the four values as given; nothing checks that width or height is positive.
     */
    public ShapeBounds(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
