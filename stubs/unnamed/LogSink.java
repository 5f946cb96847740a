// Stand-in for the ads SDK's log destination (the SDK is not served); no member of it is used.
package unnamed;

public interface LogSink {
}
