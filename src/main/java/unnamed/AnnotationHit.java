/* A PDF annotation found under a tap, with the tap's view position. */
package unnamed;

public final class AnnotationHit {
    public final Object annotation;
    public final float viewX;
    public final float viewY;

    public AnnotationHit(Object annotation, float viewX, float viewY) {
        this.annotation = annotation;
        this.viewX = viewX;
        this.viewY = viewY;
    }
}
