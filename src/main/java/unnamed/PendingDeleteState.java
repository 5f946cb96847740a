package unnamed;

import java.util.function.Consumer;

import net.telrario.officereader.ui.DeleteFileDialog;

/**
 * The handle of one queued single-file delete (SingleFileDeleteTask.start). The result reaches
 * onResult once, on the main thread, unless the dialog cancelled the delete first.
 */
public final class PendingDeleteState implements DeleteFileDialog.PendingDelete {
    public volatile Consumer<Boolean> onResult;
    public volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
        onResult = null;
    }

    /** Call on the main thread. */
    public void deliver(boolean deleted) {
        Consumer<Boolean> callback = onResult;
        onResult = null;
        if (!cancelled && callback != null) {
            callback.accept(deleted);
        }
    }
}
