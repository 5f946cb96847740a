package unnamed;

/** Cancels a piece of background work of the PDF viewer. */
public final class RenderingHandle {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
