// Marks a map entry that belongs to the app's read-only maps.
package unnamed;

public interface MapEntryMarker {
}
