// Base type of the sinks (ExtendedSink); the first commit names no member of it.
package unnamed;

public interface BaseSink {
}
