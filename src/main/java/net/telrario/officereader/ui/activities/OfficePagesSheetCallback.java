/*
 * Drives the office viewer's pages sheet. When the sheet is shown, it builds a page-jump UI from
 * the activity's current page, page count and saved draft. Item and page picks are only recorded
 * at that point and are acted on when the sheet is dismissed. The constructor snapshots the file
 * path, main control, app control and page view. isOfficeSessionValid compares these against the
 * activity, so a sheet left over from another document or view does nothing. On dismissal a chosen
 * page takes precedence over a menu item, and the thumbnails item opens
 * OfficeThumbnailDialogFragment bound to the same control.
 */
package net.telrario.officereader.ui.activities;

import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentManager;

import net.telrario.office.pg.control.PGControl;
import net.telrario.office.pg.control.Presentation;
import net.telrario.office.system.Controllable;
import net.telrario.office.system.MainControl;
import net.telrario.office.wp.control.WPControl;
import net.telrario.office.wp.control.Word;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;
import net.telrario.officereader.ui.fragments.dialogs.OfficeThumbnailDialogFragment;

import unnamed.ActionSheetFragment;
import unnamed.BottomSheetCallback;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.PagesJumpCallback;
import unnamed.ThumbnailCallback;
import unnamed.ToastHelper;
import unnamed.TypedHolder;

public final class OfficePagesSheetCallback implements BottomSheetCallback {
    public int menuItemId;
    public PdfPagesJumpUi jumpUi;
    public final ViewOfficeActivity activity;
    public final String filePath;
    public final MainControl mainControl;
    public final Controllable appControl;
    public final View pageView;
    /**
     * Holds -1 while no page has been chosen. It is 0-based, whereas activity.currentPage is
     * 1-based.
     */
    public int selectedPage;

    public OfficePagesSheetCallback(ViewOfficeActivity activity) {
        this.activity = activity;
        this.filePath = activity.filePath;
        this.mainControl = activity.mainControl;
        this.appControl = mainControl.getAppControl();
        this.pageView = activity.currentView;
        this.selectedPage = -1;
    }

    /**
     * Besides readiness and the same file and controls, the control and view types must pair as
     * WPControl with Word or PGControl with Presentation; any other mix counts as invalid.
     */
    public boolean isOfficeSessionValid() {
        return activity.isReadyForDialogs()
                && activity.isDocumentReady()
                && TextUtils.equals(filePath, activity.filePath)
                && mainControl == activity.mainControl
                && appControl == activity.mainControl.getAppControl()
                && pageView == activity.currentView
                && (appControl instanceof WPControl && pageView instanceof Word
                || appControl instanceof PGControl && pageView instanceof Presentation);
    }

    @Override
    public void onSheetItemSelected(ActionSheetFragment fragment, MenuItem item, Object payload) {
        // Once a page has been chosen, menu picks are ignored.
        if (!isOfficeSessionValid() || selectedPage >= 0 || !item.isVisible() || !item.isEnabled()) {
            return;
        }
        menuItemId = item.getItemId();
        // requireView would throw without a view, so the keyboard is only hidden when the sheet
        // has one.
        if (fragment.getView() != null) {
            // Hide the soft keyboard (IME insets type) of the sheet
            WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(fragment.requireView());
            if (insetsController != null) {
                insetsController.hide(WindowInsetsCompat.Type.ime());
            }
        }
    }

    @Override
    public void onSheetShown(ActionSheetFragment fragment, Object payload) {
        jumpUi = new PdfPagesJumpUi(
                fragment.requireView().findViewById(R.id.pdf_pages_jump),
                activity.currentPage,
                ViewOfficeActivity.pageCountOf(appControl),
                activity.pagesDraft,
                new PagesJumpCallback(this, fragment, (byte) 3),
                new ThumbnailCallback(this, fragment, (byte) 4));
        // The draft is handed to the jump UI and then cleared, so it is used only once.
        activity.pagesDraft = null;
        activity.pageJumpUi = jumpUi;
        activity.updatePagesSheet(fragment);
    }

    @Override
    public void onSheetDismissed(ActionSheetFragment fragment, Object payload, int reason) {
        // Pending state is copied and reset first, so each early return below still leaves the
        // callback clean for the next showing.
        int pendingMenuItemId = menuItemId;
        int pendingPage = selectedPage;
        menuItemId = 0;
        selectedPage = -1;
        if (jumpUi != null) {
            jumpUi.close();
        }
        // The activity's reference is cleared only if it still points to this UI and not to a
        // newer one.
        if (activity.pageJumpUi == jumpUi) {
            activity.pageJumpUi = null;
        }
        jumpUi = null;
        if (!isOfficeSessionValid()) {
            return;
        }
        // The page is checked against the live page count. For example, with 10 pages and
        // pendingPage 3, page 4 is shown, and nothing happens if currentPage is already 4.
        if (pendingPage >= 0 && pendingPage < ViewOfficeActivity.pageCountOf(appControl)) {
            if (pendingPage + 1 == activity.currentPage) {
                return;
            }
            // Through showPageAt, so the page that the volume keys page from is the one jumped to.
            activity.showPageAt(appControl, pendingPage + 1, ViewOfficeActivity.pageCountOf(appControl));
            return;
        }
        // Readiness is checked again because the sheet may have closed after the document stopped
        // being ready.
        if (pendingMenuItemId == 0
                || !activity.isReadyForDialogs()
                || !activity.isDocumentReady()) {
            return;
        }

        if (pendingMenuItemId == R.id.menu_view_thumbnails
                && ViewOfficeActivity.pageCountOf(activity.mainControl.getAppControl()) > 0) {
            FragmentManager fm = activity.getSupportFragmentManager();
            // The dialog opens only at STARTED or later, with state not yet saved and no thumbnail
            // dialog showing, because showNow fails once state is saved.
            if (!activity.isFinishing()
                    && !activity.isDestroyed()
                    && ((LifecycleRegistry) activity.getLifecycle()).state.compareTo(LifecycleState.STARTED) >= 0
                    && !fm.isStateSaved()
                    && fm.findFragmentByTag("office_thumbnail") == null) {
                if (activity.mainControl != null && activity.mainControl.getAppControl() != null) {
                    Controllable thumbnailControl = activity.mainControl.getAppControl();
                    int totalPages = ViewOfficeActivity.pageCountOf(thumbnailControl);
                    if (totalPages >= 1) {
                        // The start page is clamped to 1..totalPages. For example, currentPage 0
                        // gives 1, and 8 with 5 pages gives 5.
                        int startPage = Math.max(1, Math.min(activity.currentPage, totalPages));
                        OfficeThumbnailDialogFragment.newInstance(
                                        activity.filePath,
                                        thumbnailControl,
                                        totalPages,
                                        startPage,
                                        new OfficeThumbnailClickListener(activity, thumbnailControl))
                                .showNow(fm, "office_thumbnail");
                    }
                } else {
                    // Reached when no main or app control is available.
                    ToastHelper.showToast(activity.mContext, R.string.err_unknown);
                }
            }
        }
    }
}
