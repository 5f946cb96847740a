/*
 * Handles the thumbnail sheet's answers: a clicked page is shown, and chosen page indexes are
 * passed to the activity's page export controller with the document path and file name. Each
 * answer acts only while the activity still shows the binding and PDF this listener was built
 * with.
 */
package unnamed;

import java.io.File;

import net.telrario.officereader.databinding.ActivityViewPdfBinding;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.fragments.dialogs.PdfThumbnailDialogFragment;
import net.telrario.officereader.ui.listeners.OnItemClickListener;

/** The PDF thumbnail sheet's answers: a page to show, or pages to save as a new PDF, while the same document is open. */
public final class PdfThumbnailListener implements OnItemClickListener, PdfThumbnailDialogFragment.OnPagesExportListener {
    public final ViewPdfActivity activity;
    public final ActivityViewPdfBinding binding;
    public final PdfFile pdfFile;

    public PdfThumbnailListener(ViewPdfActivity activity, ActivityViewPdfBinding binding, PdfFile pdfFile) {
        this.activity = activity;
        this.binding = binding;
        this.pdfFile = pdfFile;
    }

    /**
     * The activity must not be finishing or destroyed, and its binding must not have been
     * replaced. The view must also hold this same PdfFile instance, compared by reference, so a
     * reopened document fails the check.
     */
    private boolean current() {
        return !activity.isFinishing() && !activity.isDestroyed() && activity.binding == binding
                && binding.pdfView.getPdfFile() == pdfFile;
    }

    @Override
    public void clicked(int position) {
        if (current()) binding.pdfView.jumpTo(position, false);
    }

    @Override
    public boolean export(int[] pageIndexes) {
        // A stale listener or a missing controller returns false without exporting. Otherwise the
        // controller's own result is returned.
        if (!current() || activity.pageExportController == null) return false;
        String path = activity.getDocumentPath();
        return activity.pageExportController.start(path, new File(path).getName(), pageIndexes);
    }
}
