package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.tablet.PreviewLoadTask;
import net.telrario.officereader.ui.tablet.TabletPreviewLoader;

/** "Keep going" check of a preview read (kind 1: the tablet preview of a task, until its deadline). */
public final class CancelSignal2 implements BooleanSupplier {
    private final byte kind;
    private final long deadlineNanos;
    private final TabletPreviewLoader loader;
    private final PreviewLoadTask task;

    public CancelSignal2(byte kind, long deadlineNanos, TabletPreviewLoader loader, PreviewLoadTask task) {
        this.kind = kind;
        this.deadlineNanos = deadlineNanos;
        this.loader = loader;
        this.task = task;
    }

    @Override
    public boolean getAsBoolean() {
        return System.nanoTime() < deadlineNanos && loader.isCurrentLoad(task)
                && !Thread.currentThread().isInterrupted();
    }
}
