// Describes a protobuf map field's entries (kept with the key and value types).
package unnamed;

public final class MapEntryMetadata {
}
