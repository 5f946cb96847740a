/*
 * Runs later than it was created, so it first checks that the activity still has a binding and
 * that its PDF view still shows the file and handle captured then. Only in that case does the
 * handle sync its position.
 */
package unnamed;

import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.views.PdfReadingScrollHandle;

/** Moves the reading scroll handle to the document position, if the same document is still shown. */
public final class ScrollHandleRunnable implements Runnable {
    public final ViewPdfActivity activity;
    public final PdfReadingScrollHandle handle;
    public final Object pdfFile;
    public final byte kind;

    public ScrollHandleRunnable(ViewPdfActivity activity, PdfReadingScrollHandle handle, Object pdfFile, byte kind) {
        this.activity = activity;
        this.handle = handle;
        this.pdfFile = pdfFile;
        this.kind = kind;
    }

    @Override
    public void run() {
        // These are identity checks, so a different file or handle object turns a pending run into
        // a no-op.
        if (activity.viewBinding == null || activity.viewBinding.pdfView.getPdfFile() != pdfFile
                || activity.viewBinding.pdfView.getScrollHandle() != handle) return;
        handle.syncPosition();
    }
}
