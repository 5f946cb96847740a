// Settings handed to a TimestampAdapter.
package unnamed;

public final class AdapterConfig {
}
