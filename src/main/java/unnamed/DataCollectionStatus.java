// Whether a session's data may be collected, as its session info reports it.
package unnamed;

public final class DataCollectionStatus {
}
