/* Marker interface of the copied library pieces; declares nothing. */
package unnamed;

public interface Marker {
}
