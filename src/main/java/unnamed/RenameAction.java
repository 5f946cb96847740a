package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.RenameFileDialog;

// Confirm of the rename dialog: checks the typed base name and hands the new file (same folder,
// same extension) to the listener, which renames; problems show on the input field.
public final class RenameAction implements Runnable {
    public final boolean[] dialogActive;
    public final AlertDialog dialog;
    public final Activity activity;
    public final TextInputEditText input;
    public final TextInputLayout layout;
    public final Context context;
    public final File file;
    public final String extension;
    public final String baseName;
    public final View confirmButton;
    public final RenameFileDialog.OnRenameListener listener;

    public RenameAction(boolean[] dialogActive, AlertDialog dialog, Activity activity, TextInputEditText input,
                        TextInputLayout layout, Context context, File file, String extension, String baseName,
                        View confirmButton, RenameFileDialog.OnRenameListener listener) {
        this.dialogActive = dialogActive;
        this.dialog = dialog;
        this.activity = activity;
        this.input = input;
        this.layout = layout;
        this.context = context;
        this.file = file;
        this.extension = extension;
        this.baseName = baseName;
        this.confirmButton = confirmButton;
        this.listener = listener;
    }

    @Override
    public void run() {
        // One rename at a time; a second tap while it runs does nothing.
        if (dialogActive[0] || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String typed = input.getText() == null ? "" : input.getText().toString().trim();
        if (typed.isEmpty() || typed.equals(".") || typed.equals("..") || typed.indexOf('/') >= 0
                || typed.indexOf('\u0000') >= 0) {
            layout.setError(context.getString(R.string.create_file_invalid_name));
            return;
        }
        if (typed.equals(baseName)) {
            dialog.dismiss();
            return;
        }
        File target = new File(file.getParentFile(), typed + extension);
        if (target.exists()) {
            layout.setError(context.getString(R.string.rename_error_exists));
            return;
        }
        dialogActive[0] = true;
        confirmButton.setEnabled(false);
        // The listener moves the file and updates what refers to its path.
        boolean renamed = listener.onRename(target);
        dialogActive[0] = false;
        confirmButton.setEnabled(true);
        if (renamed) {
            dialog.dismiss();
        } else {
            layout.setError(context.getString(R.string.rename_error_failed));
        }
    }
}
