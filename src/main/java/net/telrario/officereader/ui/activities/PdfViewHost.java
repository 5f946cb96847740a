/*
 * Drives the PDF viewer's pages bottom sheet. When the sheet is shown, this builds the page-jump
 * UI and the bookmark button. While the sheet is open it only records a choice. After dismissal it
 * acts on that choice, either jumping to a page or opening the thumbnail dialog or the contents
 * loader. The file path and PdfFile captured at construction let isStillValid reject callbacks
 * that arrive after another document has been loaded. pendingPage and pendingMenuId carry the
 * choice from the sheet to onSheetDismissed, which resets them every time.
 */
package net.telrario.officereader.ui.activities;

import android.text.TextUtils;
import android.view.MenuItem;

import java.util.concurrent.RejectedExecutionException;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewPdfBinding;
import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;
import net.telrario.officereader.ui.fragments.dialogs.PdfThumbnailDialogFragment;

import unnamed.ActionSheetFragment;
import unnamed.BottomSheetCallback;
import unnamed.DispatchRunnable2;
import androidx.fragment.app.FragmentManager;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.PagesJumpCallback;
import unnamed.PdfFile;
import unnamed.PdfThumbnailListener;
import unnamed.ThumbnailCallback;
import unnamed.ToastHelper;

public final class PdfViewHost implements BottomSheetCallback {
    public final ViewPdfActivity activity;
    /**
     * The document this host was created for; isStillValid compares the activity's current values
     * against this snapshot and pdfFile.
     */
    public final String filePath;
    public final PdfFile pdfFile;
    public PdfPagesJumpUi pagesJumpUi;
    /**
     * Item id chosen in the sheet, with 0 meaning none; it is acted on only after dismissal.
     */
    public int pendingMenuId;
    // -1 while no page has been picked in the sheet
    public int pendingPage;

    public PdfViewHost(ViewPdfActivity activity) {
        this.activity = activity;
        this.filePath = activity.filePath;
        this.pdfFile = activity.binding.pdfView.getPdfFile();
        this.pendingPage = -1;
    }

    @Override
    public void onSheetItemSelected(ActionSheetFragment sheet, MenuItem item, Object tag) {
        // A picked page takes precedence: once pendingPage is non-negative, menu taps are ignored,
        // and a disabled item never records a choice.
        if (!isStillValid() || pendingPage >= 0 || !item.isEnabled()) {
            return;
        }
        pendingMenuId = item.getItemId();
    }

    @Override
    public void onSheetShown(ActionSheetFragment sheet, Object tag) {
        // The jump UI shows 1-based numbers, so page index 4 appears as 5. The activity's saved
        // draft is passed in and then set to null, so a later sheet does not reuse it.
        pagesJumpUi = new PdfPagesJumpUi(
                sheet.requireView().findViewById(net.telrario.officereader.R.id.pdf_pages_jump),
                activity.binding.pdfView.getCurrentPage() + 1,
                activity.binding.pdfView.getPageCount(),
                activity.pagesJumpDraft,
                new PagesJumpCallback(this, sheet, (byte) 4),
                new ThumbnailCallback(this, sheet, (byte) 5));
        activity.pagesJumpDraft = null;
        // The activity holds the same UI while the sheet is open; dismissal clears it.
        activity.pagesJumpUi = pagesJumpUi;
        sheet.requireView().findViewById(net.telrario.officereader.R.id.pages_current_bookmark)
                .setOnClickListener(new BookmarkClickListener(this, sheet));
        activity.updatePagesSheet(sheet);
    }

    @Override
    public void onSheetDismissed(ActionSheetFragment sheet, Object tag, int requester) {
        // The choice is copied and reset before anything else, so each dismissal acts at most once
        // and an early return below cannot leave a stale choice for the next sheet.
        int selectedMenu = pendingMenuId;
        int selectedPage = pendingPage;
        pendingMenuId = 0;
        pendingPage = -1;
        if (pagesJumpUi != null) {
            pagesJumpUi.close();
        }
        // Cleared only if the activity still points at this host's UI, so a newer sheet's UI is
        // kept.
        if (activity.pagesJumpUi == pagesJumpUi) {
            activity.pagesJumpUi = null;
        }
        pagesJumpUi = null;
        // The cleanup above runs even when the document has changed; only the action is skipped.
        if (!isStillValid()) {
            return;
        }

        // The page must be inside the current page count. With 10 pages, 9 is accepted but 10
        // falls through to the menu check. A jump to the page already shown is skipped.
        if (selectedPage >= 0 && selectedPage < activity.binding.pdfView.getPageCount()) {
            if (selectedPage != activity.binding.pdfView.getCurrentPage()) {
                activity.binding.pdfView.jumpTo(selectedPage, true);
            }
        } else if (selectedMenu != 0) {
            if (!activity.canShowDialog() || !activity.hasLoadedDocument()) {
                return;
            }
            if (selectedMenu == R.id.menu_view_thumbnails) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // The dialog is shown only when the activity is at least STARTED, its state is not
                // saved (showNow would throw after that), and no "pdf_thumbnail" fragment already
                // exists.
                if (!activity.isFinishing() && !activity.isDestroyed() && activity.binding != null
                        && ((LifecycleRegistry) activity.getLifecycle()).state.compareTo(LifecycleState.STARTED) >= 0
                        && !fragmentManager.isStateSaved()
                        && fragmentManager.findFragmentByTag("pdf_thumbnail") == null) {
                    ActivityViewPdfBinding binding = activity.binding;
                    PdfFile currentPdfFile = binding.pdfView.getPdfFile();
                    if (currentPdfFile == null) {
                        ToastHelper.showMessage(activity.mContext, R.string.err_unknown);
                        return;
                    }
                    PdfThumbnailDialogFragment.newInstance(activity.getDocumentPath(), binding.pdfView,
                            new PdfThumbnailListener(activity, binding, currentPdfFile),
                            new PdfThumbnailListener(activity, binding, currentPdfFile))
                            .showNow(fragmentManager, "pdf_thumbnail");
                }
            } else if (selectedMenu == R.id.menu_view_contents) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // Contents needs RESUMED, no load already running, and an executor that is not
                // shut down, so repeated taps start at most one load.
                if (!activity.isFinishing() && !activity.isDestroyed() && activity.binding != null
                        && !activity.active && !activity.loadExecutor.isShutdown()
                        && !fragmentManager.isStateSaved()
                        && ((LifecycleRegistry) activity.getLifecycle()).state.compareTo(LifecycleState.RESUMED) >= 0
                        && fragmentManager.findFragmentByTag("agenda") == null) {
                    ActivityViewPdfBinding binding = activity.binding;
                    PdfFile currentPdfFile = binding.pdfView.getPdfFile();
                    String currentPath = activity.filePath;
                    if (currentPdfFile != null && binding.pdfView.getPageCount() >= 1) {
                        // Each load gets a fresh id that is passed to the task. agendaLoading is
                        // set before submission so that the check above blocks a second request.
                        int requestId = ++activity.loadToken;
                        activity.active = true;
                        try {
                            activity.loadExecutor.execute(new DispatchRunnable2(activity, requestId, binding,
                                    currentPdfFile, currentPath, fragmentManager, (byte) 10));
                        } catch (RejectedExecutionException e) {
                            // If the executor refuses the task, the flag is reset so the contents
                            // item can be used again.
                            activity.active = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * True only while the activity can show dialogs, has a loaded document, still has the same
     * file path, and holds the same PdfFile instance (compared by reference) as at construction.
     */
    public boolean isStillValid() {
        return activity.canShowDialog()
                && activity.hasLoadedDocument()
                && TextUtils.equals(activity.filePath, filePath)
                && activity.binding.pdfView.getPdfFile() == pdfFile;
    }
}
