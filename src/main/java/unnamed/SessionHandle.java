// A session with a bound service that the app shares among its callers (see SharedSessionHolder).
package unnamed;

public interface SessionHandle {
}
