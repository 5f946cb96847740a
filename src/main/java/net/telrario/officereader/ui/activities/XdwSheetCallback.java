/*
 * Backs the XDW viewer's pages bottom sheet. When shown, it builds a page-jump UI from the
 * activity's current page, page count and saved draft. While the sheet is open, it records the
 * chosen menu item. It acts only on dismissal: it jumps to a picked page through a script call, or
 * opens the binder contents list or the thumbnail grid. The file path and WebView captured at
 * construction are checked against the activity first, so a sheet that outlives its document does
 * nothing.
 */
package net.telrario.officereader.ui.activities;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.MenuItem;

import java.util.List;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.ChapterListDialog;
import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;
import net.telrario.officereader.ui.activities.impl.XdwBinderDocument;
import net.telrario.officereader.ui.fragments.dialogs.XdwThumbnailDialogFragment;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.ActionSheetFragment;
import unnamed.AppUtils;
import unnamed.BottomSheetCallback;
import androidx.fragment.app.FragmentManager;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.OnXdwThumbnailSelectedListener;
import unnamed.PagesJumpCallback;
import unnamed.ThumbnailCallback;

public final class XdwSheetCallback implements BottomSheetCallback {
    /**
     * Menu id picked while the sheet is open; 0 means none, and dismissal resets it to 0.
     */
    public int selectedMenuId;
    public PdfPagesJumpUi jumpUi;
    public final ViewXdwActivity activity;
    public final String filePath;
    public final NestedScrollWebView webView;
    /**
     * Zero-based page to jump to on dismiss, with -1 meaning none. While it is set, menu picks are
     * ignored, and on dismiss a valid page takes priority over any menu id.
     */
    public int selectedPage;

    public XdwSheetCallback(ViewXdwActivity activity) {
        this.activity = activity;
        this.filePath = activity.filePath;
        this.webView = activity.binding.webView;
        this.selectedPage = -1;
    }

    /**
     * True only while the activity is interactive with a loaded document and still shows the same
     * WebView and file path this callback was created for.
     */
    public boolean isXdwSessionValid() {
        return activity.isInteractive()
                && activity.documentReady
                && activity.binding.webView == webView
                && TextUtils.equals(activity.filePath, filePath);
    }

    @Override
    public void onSheetItemSelected(ActionSheetFragment fragment, MenuItem item, Object payload) {
        // Disabled or hidden items, and any pick once a page is set, are ignored; otherwise the
        // last pick wins.
        if (!isXdwSessionValid() || selectedPage >= 0 || !item.isEnabled() || !item.isVisible()) {
            return;
        }
        selectedMenuId = item.getItemId();
    }

    @Override
    public void onSheetShown(ActionSheetFragment fragment, Object payload) {
        // The activity's pagesJumpDraft is passed in and then cleared, so only this sheet consumes
        // it.
        jumpUi = new PdfPagesJumpUi(
                fragment.requireView().findViewById(R.id.pdf_pages_jump),
                activity.currentPage,
                activity.pageCount,
                activity.pagesJumpDraft,
                new PagesJumpCallback(this, fragment, (byte) 5),
                new ThumbnailCallback(this, fragment, (byte) 7));
        activity.pagesJumpDraft = null;
        // The activity's reference to the live jump UI is set before updatePagesSheet runs for
        // this fragment.
        activity.pagesJumpUi = jumpUi;
        activity.updatePagesSheet(fragment);
    }

    @Override
    public void onSheetDismissed(ActionSheetFragment fragment, Object payload, int reason) {
        // Pending choices are copied and the fields reset before any early return, so the callback
        // starts clean even when the session is no longer valid.
        int pendingMenuId = selectedMenuId;
        int pendingPage = selectedPage;
        selectedMenuId = 0;
        selectedPage = -1;
        if (jumpUi != null) {
            jumpUi.close();
        }
        // The activity's reference is cleared only if it still points at this sheet's UI, so a
        // newer sheet's UI stays in place.
        if (activity.pagesJumpUi == jumpUi) {
            activity.pagesJumpUi = null;
        }
        jumpUi = null;
        if (!isXdwSessionValid()) {
            return;
        }
        // Page indexes here are zero-based, while currentPage and goToPage are one-based. Index 4
        // runs goToPage(5), or nothing when currentPage is already 5. An index past pageCount
        // falls through to the menu handling.
        if (pendingPage >= 0 && pendingPage < activity.pageCount) {
            if (pendingPage + 1 != activity.currentPage) {
                activity.runScript("goToPage(" + (pendingPage + 1) + ")");
            }
            return;
        }
        // Any menu id other than thumbnails ends here. Only the contents item does any work, and
        // only with a ready WebView, a loaded, open document and a non-empty binder overview.
        if (pendingMenuId != R.id.menu_view_thumbnails) {
            if (pendingMenuId == R.id.menu_view_contents
                    && activity.isWebViewReady()
                    && activity.documentReady
                    && !activity.closed
                    && !activity.documentOverview.isEmpty()) {
                Dialog dialog = activity.thumbnailDialog;
                // Skipped when the stored dialog is still showing or the fragment manager has
                // saved state.
                if ((dialog == null || !dialog.isShowing())
                        && !activity.getSupportFragmentManager().isStateSaved()) {
                    // Selection and search view are cleared and any earlier dialog dismissed
                    // before the list opens.
                    activity.selectionController.clear();
                    activity.binding.appbar.searchview.close(false);
                    activity.dismissThumbnailDialog();
                    List<XdwBinderDocument> documents = activity.documentOverview;
                    CharSequence[] items = new CharSequence[documents.size()];
                    for (int i = 0; i < documents.size(); i++) {
                        XdwBinderDocument document = documents.get(i);
                        // An unnamed document is titled by its one-based position. Ranges are
                        // shown one-based: firstPage 10 with pageCount 5 shows pages 11 to 15.
                        String title = document.name.isEmpty()
                                ? activity.getString(R.string.xdw_binder_document, i + 1)
                                : document.name;
                        items[i] = AppUtils.startBuilder(title, "\n")
                                .append(activity.getString(R.string.xdw_binder_pages, document.firstPage + 1,
                                        document.firstPage + document.pageCount))
                                .toString();
                    }
                    // Storing the dialog in thumbnailDialog lets the isShowing check above block a
                    // second contents list.
                    activity.thumbnailDialog = ChapterListDialog.show(
                            activity,
                            R.string.xdw_binder_documents,
                            items,
                            new ThumbnailCallback(activity, documents, (byte) 6));
                }
            }
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // Besides a ready, open document, the thumbnail grid needs a thumbnail loader.
        if (!activity.isWebViewReady()
                || !activity.documentReady
                || activity.closed
                || activity.thumbnailLoader == null) {
            return;
        }
        // The lifecycle must be at least STARTED, the fragment manager must not have saved state,
        // and no xdw_thumbnail fragment may exist, so only one grid is ever shown.
        if (((LifecycleRegistry) activity.getLifecycle()).state.compareTo(LifecycleState.STARTED) < 0
                || fm.isStateSaved()
                || fm.findFragmentByTag("xdw_thumbnail") != null) {
            return;
        }
        activity.selectionController.clear();
        activity.binding.appbar.searchview.close(false);
        DialogUtils.dismiss(activity.thumbnailDialog);
        DialogUtils.dismiss(activity.convertDialog);
        // currentPage is passed minus one, matching the zero-based page indexes used above, and a
        // picked thumbnail is reported through OnXdwThumbnailSelectedListener.
        XdwThumbnailDialogFragment.newInstance(
                        activity.pageCount,
                        activity.currentPage - 1,
                        R.color.color_other_office_files,
                        activity.thumbnailLoader,
                        new OnXdwThumbnailSelectedListener(activity))
                .showNow(fm, "xdw_thumbnail");
    }
}
