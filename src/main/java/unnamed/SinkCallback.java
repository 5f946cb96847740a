/* Marker interface of resource sinks; declares nothing. */
package unnamed;

public interface SinkCallback {
}
