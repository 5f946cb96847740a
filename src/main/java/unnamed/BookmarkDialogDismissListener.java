package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import net.telrario.officereader.ui.adapters.BookmarkItemItemAdapter;

/**
 * Clears the adapter's slot for a bookmark dialog once it closes (kind 0: the options dialog,
 * optionsDialog; any other kind: the rename dialog, renameDialog), only while the slot still holds this
 * dialog, and resets the row's options button.
 */
public final class BookmarkDialogDismissListener implements DialogInterface.OnDismissListener {
    public final BookmarkItemItemAdapter adapter;
    public final Dialog dialog;
    public final View popupButton;
    public final byte kind;

    public BookmarkDialogDismissListener(BookmarkItemItemAdapter adapter, Dialog dialog, View popupButton, byte kind) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.popupButton = popupButton;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (kind == 0) {
            if (adapter.optionsDialog == dialog) {
                adapter.optionsDialog = null;
            }
        } else if (adapter.renameDialog == dialog) {
            adapter.renameDialog = null;
        }
        if (popupButton != null) {
            BookmarkItemItemAdapter.resetViewState(popupButton);
        }
    }
}
