/*
 * Extends Marker without adding methods, so it serves only as a narrower type.
 */
package unnamed;

public interface ProcessingMarker extends Marker {
}
