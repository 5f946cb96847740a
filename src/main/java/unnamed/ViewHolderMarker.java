/* Marker interface of view holders; declares nothing. */
package unnamed;

public interface ViewHolderMarker {
}
