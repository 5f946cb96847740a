package unnamed;

import net.telrario.officereader.converters.ConvertDocTask;

// Ties a conversion task to its progress: kind 0 cancels the task (the progress sheet's cancel),
// kind 1 checks between write steps that the task is still wanted and aborts it otherwise.
public final class ProgressListener implements Runnable {
    public final ConvertDocTask task;
    public final byte kind;

    public ProgressListener(ConvertDocTask task, byte kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            task.cancel(true);
        } else {
            task.throwIfCancelled();
        }
    }
}
