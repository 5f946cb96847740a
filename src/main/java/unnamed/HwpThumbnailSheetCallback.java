/*
 * Listens to a dismissible sheet in the HWP viewer and turns the choices made there into a page
 * jump or a thumbnail dialog once the sheet closes. It records the activity's load id and WebView
 * when created, and isActive compares them with the activity's current state, so a sheet that
 * outlives a reload does nothing. While the sheet is shown, it owns a PdfPagesJumpUi that is also
 * registered on the activity. The fields pageIndex and thumbnailsPending carry the user's choice
 * until dismissal.
 */
package unnamed;

import android.view.MenuItem;


import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;
import net.telrario.officereader.ui.fragments.dialogs.HwpThumbnailDialogFragment;

public final class HwpThumbnailSheetCallback implements SheetListener {
    public final ViewHwpActivity activity;
    public final int activityId;
    public final android.view.View webView;
    /**
     * Zero-based page chosen in the sheet; -1 means no page is chosen.
     */
    public int pageIndex = -1;
    public boolean thumbnailsPending;
    public PdfPagesJumpUi jumpUi;

    public HwpThumbnailSheetCallback(ViewHwpActivity activity) {
        this.activity = activity;
        this.activityId = activity.loadGeneration;
        this.webView = activity.binding.webView;
    }

    @Override
    public void onSheetShown(MenuHost fragment, Object args) {
        jumpUi = new PdfPagesJumpUi(
                fragment.requireView().findViewById(R.id.pdf_pages_jump),
                activity.currentPage,
                activity.pageCount,
                activity.pagesDraft,
                new PageJumpListener(this, fragment, (byte) 1),
                new PagesJumpCallback(this, fragment, (byte) 2));
        // The pending jump state is handed to the new jump UI once and then cleared, so a later
        // sheet does not reuse it.
        activity.pagesDraft = null;
        activity.pagesJumpUi = jumpUi;
        if (fragment instanceof DismissibleDialogFragment) activity.updatePagesSheet((DismissibleDialogFragment) fragment);
    }

    @Override
    public void onSheetItemSelected(MenuHost fragment, MenuItem item, Object args) {
        // Reassigned on every selection. It stays true only when the last item chosen was the
        // enabled thumbnails item and no page was already chosen.
        thumbnailsPending = isActive()
                && pageIndex < 0
                && item.isEnabled()
                && item.getItemId() == R.id.menu_view_thumbnails;
    }

    @Override
    public void onSheetDismissed(MenuHost fragment, Object args, int dismissToken) {
        if (jumpUi != null) {
            jumpUi.close();
        }
        // Cleared only if the activity still points at this sheet's UI, so a newer sheet's
        // registration is left alone.
        if (activity.pagesJumpUi == jumpUi) {
            activity.pagesJumpUi = null;
        }
        jumpUi = null;
        if (!isActive()) {
            return;
        }

        int requestedPageIndex = pageIndex;
        // Reset before acting, so a second dismissal cannot jump again. Example: pageIndex 2 with
        // 5 pages passes the range check and calls showPage(3), because showPage takes a one-based
        // number.
        pageIndex = -1;

        if (requestedPageIndex >= 0 && requestedPageIndex < activity.pageCount) {
            activity.goToPage(requestedPageIndex + 1);
        } else if (thumbnailsPending
                && activity.canNavigate()
                && activity.getSupportFragmentManager().findFragmentByTag("hwp_thumbnails") == null) {
            // A page jump takes priority over thumbnails. The dialog opens only if no fragment
            // tagged "hwp_thumbnails" already exists, and showNow adds it synchronously.
            HwpThumbnailDialogFragment.newInstance(activity.pageCount, activity.currentPage)
                    .showNow(activity.getSupportFragmentManager(), "hwp_thumbnails");
        }
        thumbnailsPending = false;
    }

    public boolean isActive() {
        return activity.canNavigate()
                && activityId == activity.loadGeneration
                && webView == activity.binding.webView
                && activity.isLoadCurrent(activityId);
    }
}
