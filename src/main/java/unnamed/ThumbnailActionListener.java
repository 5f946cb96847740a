/*
 * Dispatches a sheet button tap on kind to the fragment. Close works in every state, while every
 * other kind needs an interactive sheet and an export listener. A null pageSelection means the
 * sheet is not selecting, and each selection change is pushed to the adapter and the selection UI.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.fragments.dialogs.PdfThumbnailDialogFragment;

/** Buttons of the PDF thumbnail sheet: close (0), select pages (1), select or clear all (2), save the selection as a PDF (3). */
public final class ThumbnailActionListener implements View.OnClickListener {
    public final PdfThumbnailDialogFragment fragment;
    public final byte kind;

    public ThumbnailActionListener(PdfThumbnailDialogFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        PdfThumbnailDialogFragment f = fragment;
        if (kind == 0) {
            if (f.isAdded()) f.dismissAllowingStateLoss();
            return;
        }
        if (!f.isInteractive() || f.exportListener == null) return;
        switch (kind) {
            case 1:
                // Starts selection through togglePageSelection with -1 in place of a page
                // position; tapping again leaves selection mode and clears the adapter's export
                // selection.
                if (f.pageSelection == null) {
                    f.togglePageSelection(-1);
                } else {
                    f.pageSelection = null;
                    f.thumbnailAdapter.setExportSelection(null);
                    f.updateSelectionUi();
                }
                break;
            case 2:
                if (f.pageSelection == null) return;
                f.pageSelection.toggleAll();
                f.thumbnailAdapter.refreshSelection();
                f.updateSelectionUi();
                break;
            default:
                // An empty selection exports nothing, and the sheet stays open if export returns
                // false.
                if (f.pageSelection == null || f.pageSelection.count() == 0) return;
                if (f.exportListener.export(f.pageSelection.pages())) f.dismissAllowingStateLoss();
                break;
        }
    }
}
