/* Marker base interface of subscribers; declares nothing. */
package unnamed;

public interface BaseSubscriber {
}
