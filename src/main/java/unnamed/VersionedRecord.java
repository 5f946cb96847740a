// Base of the records that carry a version and are replaced by newer ones.
package unnamed;

public abstract class VersionedRecord {
}
