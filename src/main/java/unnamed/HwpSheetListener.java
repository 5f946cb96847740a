/*
 * Drives the page-jump bottom sheet of a HWP viewer activity. When the sheet is shown it builds
 * the jump UI, hands it to the activity, and consumes the activity's saved jump state. A menu
 * selection only records whether thumbnails were asked for. On dismissal it tears the UI down and
 * then either opens a pending page or shows the thumbnail dialog. Navigation on dismissal happens
 * only while the activity still matches the load captured at construction.
 */
package unnamed;

import android.view.MenuItem;

import com.talmelia.highlightjs.HighlightJsView;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;
import net.telrario.officereader.ui.fragments.dialogs.HwpThumbnailDialogFragment;

public final class HwpSheetListener
        implements BottomSheetCallback {
    public final ViewHwpActivity activity;
    /**
     * Snapshot of loadId, paired with the webView snapshot below; isCurrentActivity compares both
     * against the activity's current values to detect that it has reloaded since this listener was
     * made.
     */
    public final int activityId;
    public final HighlightJsView webView;
    public PdfPagesJumpUi pagesJumpUi;
    /**
     * -1 means no page is pending. On dismissal a value from 0 to pageCount-1 is read as a
     * zero-based index and goToPage gets page + 1, so 0 opens page 1.
     */
    public int pendingPage;
    public boolean showThumbnailsPending;

    public HwpSheetListener(ViewHwpActivity activity) {
        this.activity = activity;
        activityId = activity.loadId;
        webView = activity.binding.webView;
        pendingPage = -1;
    }

    public final boolean isCurrentActivity() {
        return activity.isActive() && activityId == activity.loadId
            && webView == activity.binding.webView && activity.isLoadCurrent(activityId);
    }

    @Override public final void onSheetItemSelected(ActionSheetFragment sheet, MenuItem item, Object data) {
        // The flag is set only for the thumbnails item, when it is enabled and no page is pending;
        // any other selection clears it.
        showThumbnailsPending = isCurrentActivity() && pendingPage < 0 && item.isEnabled()
                && item.getItemId() == R.id.menu_view_thumbnails;
    }

    @Override public final void onSheetShown(ActionSheetFragment sheet, Object data) {
        pagesJumpUi = new PdfPagesJumpUi(
                sheet.requireView().findViewById(R.id.pdf_pages_jump),
                activity.currentPage, activity.pageCount, activity.pagesJumpState,
                new PageJumpAction(this, sheet, (byte) 1),
                new ChapterJumpAction(this, sheet, (byte) 2));
        // The saved state is handed to the new UI once, then cleared so a later sheet does not
        // reuse it.
        activity.pagesJumpState = null;
        activity.pagesJumpUi = pagesJumpUi;
        activity.onPagesSheetShown(sheet);
    }

    @Override public final void onSheetDismissed(ActionSheetFragment sheet, Object data, int resultId) {
        if (pagesJumpUi != null) {
            pagesJumpUi.close();
        }
        // The activity's reference is cleared only while it still points at this sheet's UI, so a
        // UI installed by a newer sheet is kept.
        if (activity.pagesJumpUi == pagesJumpUi) {
            activity.pagesJumpUi = null;
        }
        pagesJumpUi = null;

        if (!isCurrentActivity()) {
            return;
        }
        int page = pendingPage;
        pendingPage = -1;
        // A valid pending page takes precedence over thumbnails. The tag lookup stops a second
        // thumbnail dialog from being stacked on an existing one.
        if (page >= 0 && page < activity.pageCount) {
            activity.goToPage(page + 1);
        } else if (showThumbnailsPending && activity.isActive()
                && activity.getSupportFragmentManager().findFragmentByTag("hwp_thumbnails") == null) {
            HwpThumbnailDialogFragment.newInstance(activity.pageCount, activity.currentPage)
                    .showNow(activity.getSupportFragmentManager(), "hwp_thumbnails");
        }
        showThumbnailsPending = false;
    }
}
