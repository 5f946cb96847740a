// Settings part of a UuidSnapshot (beside its id and entries); the first commit names none of its members.
package unnamed;

public final class SnapshotConfig {
}
