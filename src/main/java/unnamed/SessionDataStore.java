// The store of the session data; its generator makes the id of a fresh session when the stored data is unreadable.
package unnamed;

public final class SessionDataStore {
    public final SessionIdGenerator generator;
    public SessionState state = new SessionState();

    public SessionDataStore(SessionIdGenerator generator) {
        this.generator = generator;
    }
}
