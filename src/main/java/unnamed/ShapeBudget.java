// Running counts of the shapes, gradient nodes and path commands drawn so far, checked against fixed caps.
package unnamed;

public final class ShapeBudget {
    public int shapeCount;
    public int gradientNodes;
    public int commandNodes;
}
