package unnamed;

import java.util.concurrent.CancellationException;

import net.telrario.officereader.ui.activities.CsvConversionTask;

/** A CSV conversion's hooks: kind 0 cancels the task (the progress dialog's cancel), kind 1 aborts the writing once it was cancelled. */
public final class ConversionAction implements Runnable {
    public final CsvConversionTask task;
    public final byte kind;

    public ConversionAction(CsvConversionTask task, byte kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            task.cancel();
            return;
        }
        if (task.isCancelled() || (task.progressDialog != null && task.progressDialog.isCancellationRequested())) {
            throw new CancellationException();
        }
    }
}
