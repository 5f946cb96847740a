// The order of the values within a CompactStringMap's runs.
package unnamed;

public final class CompactStringMaps {
    public static final EntryComparator VALUE_ORDER = new EntryComparator((byte) 1);

    private CompactStringMaps() {}
}
