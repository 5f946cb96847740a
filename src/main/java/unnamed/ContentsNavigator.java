/* Jumps the PDF view to a page picked in the contents dialog (an outline entry or a bookmark), while that document is still shown. */
package unnamed;

import com.shockwave.pdfium.PdfDocument;

import net.telrario.officereader.databinding.ActivityViewPdfBinding;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.listeners.OnItemClickListener;
import net.telrario.officereader.ui.listeners.OnPdfBookmarkClickListener;

/**
 * The token, binding, PDF and path are captured when the dialog opens. isDocumentCurrent compares
 * them, so a click that arrives after another document was loaded moves nothing.
 */
public final class ContentsNavigator implements OnItemClickListener, OnPdfBookmarkClickListener {
    public final ViewPdfActivity activity;
    public final int token;
    public final ActivityViewPdfBinding binding;
    public final PdfFile pdf;
    public final String path;

    public ContentsNavigator(ViewPdfActivity activity, int token, ActivityViewPdfBinding binding, PdfFile pdf, String path) {
        this.activity = activity;
        this.token = token;
        this.binding = binding;
        this.pdf = pdf;
        this.path = path;
    }

    public final void goToPage(int page) {
        // Negative page indexes, such as those from an entry without a target, are ignored.
        if (page < 0 || !activity.isDocumentCurrent(token, binding, pdf, path)) return;
        // The page is clamped to the last page: 12 on a 10-page document jumps to 9. With 0 pages,
        // the inner max makes the target 0.
        binding.pdfView.jumpTo(Math.min(page, Math.max(0, binding.pdfView.getPageCount() - 1)), false);
    }

    @Override
    public void clicked(int page) {
        goToPage(page);
    }

    @Override
    public void clicked(PdfDocument.Bookmark bookmark) {
        if (bookmark != null) {
            // The bookmark's page index is a long and is narrowed to int before the same checks.
            goToPage((int) bookmark.getPageIdx());
        }
    }
}
