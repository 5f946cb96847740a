/*
 * Holds versioned slot arrays and counters that are replaced only by a strictly newer version.
 */
package unnamed;

public final class VersionedSlots extends VersionedRecord {
    public int count;
    public SlotEntry[] entries;
    public SlotKey[] keys;
    public boolean pending;
    public int offset;
    public int version;

    /**
     * The arrays are shared rather than copied, and both pending flags are cleared; an equal or
     * older version changes nothing.
     */
    public final synchronized void replaceIfNewer(VersionedSlots other) {
        if (other.version > this.version) {
            this.entries = other.entries;
            this.keys = other.keys;
            this.version = other.version;
            this.offset = other.offset;
            this.count = other.count;
            this.pending = false;
            other.pending = false;
        }
    }
}
