/*
 * A key listener that takes every back-key event on the progress dialog and cancels the conversion
 * when the key is released.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import net.telrario.officereader.converters.ConversionProgressDialog;

// The back key on the conversion progress sheet cancels the conversion.
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final ConversionProgressDialog progressDialog;

    public DialogKeyListener(ConversionProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Other keys return false, so the dialog handles them as usual.
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        // Only a completed, uncancelled key-up cancels, so the down event and an aborted press do
        // nothing. Returning true for both stops the dialog's own back handling.
        if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) progressDialog.cancel();
        return true;
    }
}
