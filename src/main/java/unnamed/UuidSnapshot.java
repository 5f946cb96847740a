/*
 * Immutable holder that ties a UUID to a SnapshotConfig and an insertion-ordered set of entries.
 * The set is stored by reference, so changes to it show through.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.UUID;

public final class UuidSnapshot {
    public final UUID uuid;
    public final SnapshotConfig config;
    public final LinkedHashSet entries;

    public UuidSnapshot(UUID uuid, SnapshotConfig config, LinkedHashSet entries) {
        this.uuid = uuid;
        this.config = config;
        this.entries = entries;
    }
}
