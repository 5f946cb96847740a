/*
 * Routes a page tap on an interactive sheet by kind. A long press goes to togglePageSelection, and
 * a tap while pageSelection is set toggles that page and refreshes the grid. Any other tap closes
 * the sheet and opens the page.
 */
package unnamed;

import net.telrario.officereader.ui.fragments.dialogs.PdfThumbnailDialogFragment;
import net.telrario.officereader.ui.listeners.OnItemClickListener;

/** Taps (0) and long presses (1) on the PDF thumbnail sheet's pages: open the page, or pick pages while selecting. */
public final class ThumbnailItemListener implements OnItemClickListener {
    public final PdfThumbnailDialogFragment fragment;
    public final byte kind;

    public ThumbnailItemListener(PdfThumbnailDialogFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void clicked(int position) {
        PdfThumbnailDialogFragment f = fragment;
        if (!f.isInteractive()) return;
        if (kind == 1) {
            f.togglePageSelection(position);
            return;
        }
        if (f.pageSelection != null) {
            f.pageSelection.toggle(position);
            f.thumbnailAdapter.refreshSelection();
            f.updateSelectionUi();
            return;
        }
        // The item listener is read before the sheet is dismissed, then given the tapped position.
        OnItemClickListener listener = f.itemClickListener;
        f.dismissAllowingStateLoss();
        listener.clicked(position);
    }
}
