/*
 * Copies the adapter's PDF file in 64 KiB chunks into a duplicate of the print system's
 * descriptor; the copy stops early once its own flag, the cancellation signal or the adapter's
 * finished flag is set. Results go through the adapter's scheduler: report first clears the
 * adapter's pending task under its lock and lets the adapter delete the file if unused, then
 * deliver calls one callback method. The reported flag is read and set only inside scheduler
 * tasks, so after the first report any later one is silent. release closes the duplicate and runs
 * from run's finally and from failWith.
 */
package unnamed;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.telrario.officereader.ui.adapters.PrintPDFDocumentAdapter;

/** Copies the PDF to the print framework's file and reports the result once, on the main thread. */
public final class PrintWriteTask implements Runnable {
    public final PrintPDFDocumentAdapter adapter;
    public final CancellationSignal cancellationSignal;
    public final PrintDocumentAdapter.WriteResultCallback callback;
    private ParcelFileDescriptor destination;
    private volatile boolean cancelled;
    private boolean reported;

    public PrintWriteTask(PrintPDFDocumentAdapter adapter, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                          PrintDocumentAdapter.WriteResultCallback callback) {
        this.adapter = adapter;
        this.cancellationSignal = cancellationSignal;
        this.callback = callback;
        try {
            // The task keeps its own descriptor, so the write may outlive onWrite.
            this.destination = destination.dup();
        } catch (IOException e) {
            // A failed dup leaves destination null, which run turns into a failed report.
            this.destination = null;
        }
    }

    @Override
    public void run() {
        ParcelFileDescriptor out = destination;
        try {
            if (out == null) throw new IOException("Print destination unavailable");
            try (FileInputStream input = new FileInputStream(adapter.filePath);
                 FileOutputStream output = new FileOutputStream(out.getFileDescriptor())) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                // The cancel check comes after each read, so the chunk just read is dropped and
                // the copy is reported as cancelled, not failed.
                while ((n = input.read(buffer)) > 0) {
                    if (isCancelled()) break;
                    output.write(buffer, 0, n);
                }
                output.flush();
            }
            if (isCancelled()) report(null, true);
            else report(null, false);
        } catch (IOException | RuntimeException e) {
            report(e, false);
        } finally {
            release();
        }
    }

    private boolean isCancelled() {
        return cancelled || cancellationSignal.isCanceled() || adapter.finished;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Closes the task's descriptor. */
    public synchronized void release() {
        // Synchronized, so run's finally and failWith cannot both close the descriptor.
        if (destination != null) {
            try {
                destination.close();
            } catch (IOException ignored) {
            }
            destination = null;
        }
    }

    /**
     * fail skips report: it leaves pendingTask and the file alone and sends the error's own
     * message, while report sends the adapter's failureMessage.
     */
    public void fail(Exception error) {
        adapter.scheduler.execute(() -> {
            if (reported) return;
            reported = true;
            try {
                callback.onWriteFailed(error.getMessage());
            } catch (RuntimeException ignored) {
                // Callback failures are not the writer's to report.
            }
        });
    }

    public void failWith(RuntimeException error) {
        release();
        report(error, false);
    }

    private void report(Exception error, boolean wasCancelled) {
        adapter.scheduler.execute(() -> {
            synchronized (adapter.lock) {
                // pendingTask is cleared only while it still points to this task, so a newer
                // task's entry survives.
                if (adapter.pendingTask == this) adapter.pendingTask = null;
                adapter.deleteFileIfUnused();
            }
            deliver(error, wasCancelled);
        });
    }

    private void deliver(Exception error, boolean wasCancelled) {
        if (reported) return;
        reported = true;
        try {
            if (wasCancelled) callback.onWriteCancelled();
            else if (error != null) callback.onWriteFailed(adapter.failureMessage);
            else callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (RuntimeException ignored) {
            // Callback failures are not the writer's to report.
        }
    }
}
