package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.AddBookmarkDialog;

/**
 * The add-bookmark dialog's submit, shared by its confirm button and the keyboard action. A blank
 * name shows an error in the field; otherwise the listener adds the bookmark and answers null or
 * the message to show. On success the dialog closes and the listener hears onAdded. busy guards
 * against a second submit while one runs; completed against any submit after success.
 */
public final class BookmarkSubmitHandler implements Runnable {
    public final boolean[] busy;
    public final boolean[] completed;
    public final Dialog dialog;
    public final Activity activity;
    public final EditText input;
    public final TextInputLayout inputLayout;
    public final View confirmButton;
    public final AddBookmarkDialog.OnAddListener listener;

    public BookmarkSubmitHandler(boolean[] busy, boolean[] completed, Dialog dialog, Activity activity,
                                 EditText input, TextInputLayout inputLayout, View confirmButton,
                                 AddBookmarkDialog.OnAddListener listener) {
        this.busy = busy;
        this.completed = completed;
        this.dialog = dialog;
        this.activity = activity;
        this.input = input;
        this.inputLayout = inputLayout;
        this.confirmButton = confirmButton;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (busy[0] || completed[0] || !AddBookmarkDialog.isActive(activity)) {
            return;
        }
        Editable text = input.getText();
        String name = text == null ? "" : text.toString().trim();
        if (name.isEmpty()) {
            inputLayout.setError(activity.getString(R.string.err_bookmark_name_empty));
            input.requestFocus();
            return;
        }
        busy[0] = true;
        confirmButton.setEnabled(false);
        String error;
        try {
            error = listener.onAdd(name);
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
            error = activity.getString(R.string.err_unknown);
        } finally {
            busy[0] = false;
            confirmButton.setEnabled(true);
        }
        if (error != null) {
            inputLayout.setError(error);
            input.requestFocus();
            return;
        }
        completed[0] = true;
        dialog.dismiss();
        listener.onAdded(name);
    }
}
