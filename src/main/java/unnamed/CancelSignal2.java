/*
 * One BooleanSupplier with two meanings chosen by kind. For kind 0, true means stop: the supplied
 * check fired or the thread was interrupted. For any other kind, true means keep reading: the
 * deadline has not passed, the loader still counts this task as its current load, and the thread
 * is not interrupted.
 */
package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.tablet.PreviewLoadTask;
import net.telrario.officereader.ui.tablet.TabletPreviewLoader;

/** Kind 1: "keep going" check of a tablet preview read, until its deadline. Kind 0: "stop" check of a PDF list thumbnail. */
public final class CancelSignal2 implements BooleanSupplier {
    private final byte kind;
    /**
     * On the System.nanoTime() scale. For example, nanoTime() plus 500,000,000 made at the start
     * turns the check false half a second later.
     */
    private final long deadlineNanos;
    private final TabletPreviewLoader loader;
    private final PreviewLoadTask task;
    private final BooleanSupplier stop;

    public CancelSignal2(byte kind, long deadlineNanos, TabletPreviewLoader loader, PreviewLoadTask task) {
        this.kind = kind;
        this.deadlineNanos = deadlineNanos;
        this.loader = loader;
        this.task = task;
        this.stop = null;
    }

    public CancelSignal2(byte kind, BooleanSupplier stop) {
        this.kind = kind;
        this.deadlineNanos = 0L;
        this.loader = null;
        this.task = null;
        this.stop = stop;
    }

    @Override
    public boolean getAsBoolean() {
        if (kind == 0) return stop.getAsBoolean() || Thread.currentThread().isInterrupted();
        // A newer load that replaces this task turns the check false before the deadline.
        return System.nanoTime() < deadlineNanos && loader.isCurrentLoad(task)
                && !Thread.currentThread().isInterrupted();
    }
}
