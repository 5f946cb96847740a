// The stored session data: the current session id, when the app went to the background, and the process data.
package unnamed;

public final class SessionState {
    public final Object sessionId;
    public final Object backgroundTime;
    public final Object processData;

    public SessionState() {
        this(null, null, null);
    }

    public SessionState(Object sessionId, Object backgroundTime, Object processData) {
        this.sessionId = sessionId;
        this.backgroundTime = backgroundTime;
        this.processData = processData;
    }
}
