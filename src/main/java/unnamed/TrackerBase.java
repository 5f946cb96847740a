/* Marker base interface of trackers; declares nothing. */
package unnamed;

public interface TrackerBase {
}
