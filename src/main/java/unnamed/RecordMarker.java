// Marker type of the record classes built on BaseRecordHolder.
package unnamed;

public interface RecordMarker {
}
