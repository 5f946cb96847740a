// Marker type of the lockable entries built on BaseRecordHolder.
package unnamed;

public interface Lockable {
}
