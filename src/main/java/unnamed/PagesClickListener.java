// Clicks in the comic pages sheet: 0 opens the thumbnails sheet, 1 the bookmarks sheet, 2 closes the sheet.
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.fragments.dialogs.ComicPagesDialogFragment;

public final class PagesClickListener implements View.OnClickListener {
    public final ComicPagesDialogFragment dialog;
    public final byte kind;

    public PagesClickListener(ComicPagesDialogFragment dialog, byte kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 2) {
            dialog.dismissAllowingStateLoss();
        } else {
            dialog.switchToSheet(kind == 0);
        }
    }
}
