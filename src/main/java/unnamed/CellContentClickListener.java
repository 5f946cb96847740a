/*
 * Handles the two buttons of the cell-content sheet, choosing by kind. Kind 0 closes the sheet,
 * allowing state loss. Any other kind copies the cell's text through CopyTextExecutor.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.executors.CopyTextExecutor;
import net.telrario.officereader.ui.fragments.dialogs.CellContentDialogFragment;

// The cell-content sheet's buttons: kind 0 closes it, kind 1 copies the cell's text.
public final class CellContentClickListener implements View.OnClickListener {
    public final CellContentDialogFragment fragment;
    public final byte kind;

    public CellContentClickListener(CellContentDialogFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            fragment.dismissAllowingStateLoss();
            return;
        }
        CellContentDialogFragment.Content content = fragment.getCellContent();
        // Copying is skipped when there is no content, the text is null or empty, or the fragment
        // has no context because it is detached.
        if (content != null && content.text != null && !content.text.isEmpty() && fragment.getContext() != null) {
            new CopyTextExecutor(fragment.getContext(), content.text).execute();
        }
    }
}
