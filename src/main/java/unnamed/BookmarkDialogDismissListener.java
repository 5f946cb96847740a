package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import net.telrario.officereader.ui.adapters.BookmarkItemItemAdapter;

/**
 * Clears the adapter's slot for a bookmark dialog once it closes (kind 0: the options dialog,
 * dialog1; any other kind: the rename dialog, dialog2), only while the slot still holds this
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
            if (adapter.dialog1 == dialog) {
                adapter.dialog1 = null;
            }
        } else if (adapter.dialog2 == dialog) {
            adapter.dialog2 = null;
        }
        if (popupButton != null) {
            BookmarkItemItemAdapter.resetViewState(popupButton);
        }
    }
}
