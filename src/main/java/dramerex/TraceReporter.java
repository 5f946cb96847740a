/* Receives a finished trace: its name, duration in ms (-1 when unknown), error and extra data. */
package dramerex;

public interface TraceReporter {
    void report(String name, long durationMillis, Throwable error, Object extra);
}
