/* The state of a completed waiter: its result and the token of a resume still in progress, if any. */
package unnamed;

public final class CompletedState {
    public final Object result;
    public final Object resumeToken;

    public CompletedState(Object result, Object resumeToken) {
        this.result = result;
        this.resumeToken = resumeToken;
    }
}
