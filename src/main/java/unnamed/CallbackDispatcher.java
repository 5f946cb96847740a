/* Button action of an information dialog whose only job is to close it; the dialog dismisses itself first. */
package unnamed;

public final class CallbackDispatcher implements Runnable {
    public final byte kind;

    public CallbackDispatcher(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Nothing beyond the dismissal.
    }
}
