/* Reports one state change to one listener on the executor that runs it. */
package unnamed;

public final class ReleaseTimeoutTask implements Runnable {
    public final StateListener listener;
    public final StateEvent event;
    public final byte kind;

    public ReleaseTimeoutTask(StateListener listener, StateEvent event, byte kind) {
        this.listener = listener;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
        listener.onStateChanged(event.state, event.complete);
    }
}
