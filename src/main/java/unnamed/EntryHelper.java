/* Makes the segments and entries of an EntryMap and says how strongly they hold keys and values. */
package unnamed;

public interface EntryHelper {
    ReferenceStrength keyStrength();

    ReferenceStrength valueStrength();

    SegmentBase newSegment(EntryMap map, int initialCapacity);

    EntryBase newEntry(SegmentBase segment, Object key, int hash, EntryBase next);

    EntryBase copy(SegmentBase segment, EntryBase original, EntryBase newNext);

    void setValue(SegmentBase segment, EntryBase entry, Object value);
}
