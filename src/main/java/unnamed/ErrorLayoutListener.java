/*
 * Sends one layout-change callback to one of many UI owners. The view's new width and height are
 * compared with the old ones, and only a change in either reaches a switch on kind. The switch
 * casts target to the matching type and calls that owner's re-fit method. The view's position and
 * the old coordinates play no other part.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.files.FolderResultsLayout;
import net.telrario.officereader.ui.DeleteFileDialog;
import net.telrario.officereader.ui.SelectionOverlayLayout;
import net.telrario.officereader.ui.activities.StableReadingChrome;
import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;
import net.telrario.officereader.ui.activities.search.SearchResultsLayout;
import net.telrario.officereader.ui.fragments.ComicReadingDialogFragment;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.ui.fragments.ThemePickerDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.CellContentDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.PivotDetailsDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.SpreadsheetRowGroupsDialogFragment;
import net.telrario.officereader.ui.selection.FileDeleteDialog;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

/**
 * Re-fits a sheet, list or overlay when a view it watches changes size; kind picks the owner and
 * what it re-fits. Layouts that keep their size are ignored, so a re-fit cannot loop.
 */
public final class ErrorLayoutListener implements View.OnLayoutChangeListener {
    /**
     * kind must match the type of target. A mismatched pair is not caught at construction; it
     * fails with ClassCastException at the first size change.
     */
    public final byte kind;
    public final Object target;

    public ErrorLayoutListener(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only the size counts. A move that keeps the size, such as left 0→10 with right 100→110
        // (width 100 both times), returns here. A width change from 100 to 120 is dispatched.
        if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
            return;
        }
        switch (kind) {
            case 1: ((CellContentDialogFragment) target).updateSheetHeight(); break;
            case 2: ((ComicReadingDialogFragment) target).configureBottomSheet(); break;
            case 3: ((DeleteFileDialog) target).scrollToError(); break;
            case 6: ((FileDeleteDialog) target).resizeToWindow(); break;
            case 8: ((FolderResultsLayout) target).refresh(); break;
            case 10: ((MarkdownReadingDialogFragment) target).adjustSheetHeight(); break;
            case 13: ((PdfPagesJumpUi) target).layoutForWidth(); break;
            case 14: ((PivotDetailsDialogFragment) target).resizeSheet(); break;
            case 15: ((ReadingScrollHandle) target).updateWebViewScroll(); break;
            case 16: ((FavoriteRemoveDialog) target).scrollToError(); break;
            case 17: ((SearchResultsLayout) target).refresh(); break;
            case 18: ((SelectionOverlayLayout) target).scheduleLayout(); break;
            case 20: ((SpreadsheetRowGroupsDialogFragment) target).updateDialogHeight(); break;
            case 21: ((StableReadingChrome) target).refreshGeometry(); break;
            // Every kind not listed above, such as 0, 4, 5, 7, 9 or 22, ends here, so for those
            // kinds target must be a ThemePickerDialogFragment.
            default: ((ThemePickerDialogFragment) target).applySheetHeight(); break;
        }
    }
}
