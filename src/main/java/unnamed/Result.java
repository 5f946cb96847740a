/* A source of the sessions settings (enabled, sampling rate, restart timeout); null means not set there. */
package unnamed;

public interface Result {
    Boolean sessionsEnabled();

    Double samplingRate();

    TimeoutDuration restartTimeout();

    Object ignoreUpdate(SuspendContinuation continuation);
}
