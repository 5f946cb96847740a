/* Marker interface of an entry that a JsonObjectParser returns; declares nothing. */
package unnamed;

public interface ParsedEntry {
}
