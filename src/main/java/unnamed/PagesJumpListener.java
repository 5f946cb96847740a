// The JTD pages sheet: its page-jump field, which closes the sheet and moves the reader to the chosen page.
package unnamed;

import android.view.MenuItem;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;

/**
 * Connects the pages sheet to a PdfPagesJumpUi: onSheetShown builds it over the sheet's jump
 * field, seeded with the current page and page count, and publishes it in activity.pagesJumpUi,
 * and onSheetDismissed closes it. A chosen index becomes a 1-based page (index 4 gives page 5).
 * The sheet is dismissed first, and the reader script runs only when the document is ready, the
 * page is in 1..pageCount and it differs from the current page.
 */
public final class PagesJumpListener implements BottomSheetCallback {
    public final ViewJtdActivity activity;
    public PdfPagesJumpUi jumpUi;

    public PagesJumpListener(ViewJtdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSheetShown(ActionSheetFragment sheet, Object tag) {
        jumpUi = new PdfPagesJumpUi(sheet.requireView().findViewById(R.id.pdf_pages_jump),
                activity.currentPage, activity.pageCount, null,
                () -> activity.pageCount,
                index -> {
                    // PdfPagesJumpUi hands the typed page as a 0-based index.
                    int page = index + 1;
                    sheet.dismissAllowingStateLoss();
                    if (activity.documentReady && page >= 1 && page <= activity.pageCount && page != activity.currentPage) {
                        activity.evaluateScript("window.JtdReader&&window.JtdReader.goToPage&&window.JtdReader.goToPage(" + page + ")");
                    }
                });
        activity.pagesJumpUi = jumpUi;
    }

    @Override
    public void onSheetItemSelected(ActionSheetFragment sheet, MenuItem item, Object tag) {
    }

    @Override
    public void onSheetDismissed(ActionSheetFragment sheet, Object tag, int reason) {
        if (jumpUi != null) jumpUi.close();
        // Clears the activity's field only while it still holds this listener's UI, so a newer UI
        // stored there is left in place.
        if (activity.pagesJumpUi == jumpUi) activity.pagesJumpUi = null;
        jumpUi = null;
    }
}
