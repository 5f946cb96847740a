// Stores each x,y pair of a VML path as pixels, each axis through its own coordinate scale.
package net.telrario.office.fc.doc;

final class PreviewPointSink implements GroupedVmlCoordinates.PointSink<int[]> {
    final float coordScaleX;
    final float coordScaleY;
    final byte kind;

    PreviewPointSink(float coordScaleX, float coordScaleY, byte kind) {
        this.coordScaleX = coordScaleX;
        this.coordScaleY = coordScaleY;
        this.kind = kind;
    }

    @Override
    public void put(int[] target, int outputIndex, String x, String y) {
        GroupedVmlPath.storeCoordinates(coordScaleX, coordScaleY, target, outputIndex, x, y);
    }
}
