/* Maps a VML group's coordinate space into its parent's pixels: base + (value - origin) * scale, per axis (VmlShapeConverter). */
package unnamed;

public final class CoordTransform {
    public final double baseX;
    public final double baseY;
    public final double originX;
    public final double originY;
    public final double scaleX;
    public final double scaleY;

    public CoordTransform(double baseX, double baseY, double originX, double originY, double scaleX, double scaleY) {
        this.baseX = baseX;
        this.baseY = baseY;
        this.originX = originX;
        this.originY = originY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
