/* A state change to report to state listeners: the state and whether the work behind it is complete. */
package unnamed;

public final class StateEvent {
    public final AppState state;
    public final boolean complete;

    public StateEvent(AppState state, boolean complete) {
        this.state = state;
        this.complete = complete;
    }
}
