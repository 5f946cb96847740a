// Prepares an HWP document session off the UI thread, then hands it to the viewer on the main thread;
// a superseded load closes its session, a failed one is reported and closes the viewer.
package unnamed;

import android.content.Context;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewerPostLoadRunnable;
import net.telrario.officereader.utils.HwpDocumentSession;

public final class HwpDocumentLoadTask implements Runnable {
    public final ViewHwpActivity activity;
    public final boolean preserveRenderedView;
    public final Context appContext;
    public final File documentFile;
    public final File cacheDir;
    public final long maxHeapBytes;
    public final int generation;

    public HwpDocumentLoadTask(ViewHwpActivity activity, boolean preserveRenderedView, Context appContext,
                               File documentFile, File cacheDir, long maxHeapBytes, int generation) {
        this.activity = activity;
        this.preserveRenderedView = preserveRenderedView;
        this.appContext = appContext;
        this.documentFile = documentFile;
        this.cacheDir = cacheDir;
        this.maxHeapBytes = maxHeapBytes;
        this.generation = generation;
    }

    @Override
    public void run() {
        HwpDocumentSession session = null;
        Throwable failure = null;
        try {
            // A quarter of the heap bounds what the document may decode to; the check answers
            // whether loading may go on.
            session = HwpDocumentSession.prepareForViewer(cacheDir, documentFile, maxHeapBytes / 4,
                    () -> !Thread.currentThread().isInterrupted() && generation == activity.loadGeneration);
        } catch (Exception | OutOfMemoryError error) {
            failure = error;
        }
        if (session == null || Thread.currentThread().isInterrupted() || generation != activity.loadGeneration) {
            if (session != null) session.close();
            Throwable error = failure;
            if (error != null && generation == activity.loadGeneration) activity.mainHandler.post(() -> fail(error));
            return;
        }
        HwpDocumentSession previous = activity.pendingSession.getAndSet(session);
        if (previous != null) previous.close();
        activity.mainHandler.post(new ViewerPostLoadRunnable(activity, session, generation));
    }

    private void fail(Throwable error) {
        ViewHwpActivity a = activity;
        if (generation != a.loadGeneration || a.isFinishing() || a.isDestroyed()) return;
        a.showLoadingView(false);
        a.reportFailure(error, true);
        ToastUtils.show(a, R.string.err_msg_open_failed);
        a.finish();
    }
}
