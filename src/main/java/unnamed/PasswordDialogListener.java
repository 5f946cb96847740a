/*
 * Readies a password dialog for an EditPdfActivity each time it is shown: it recolors the two
 * buttons, installs the positive button's click handler and focuses the password field. The scale
 * values, field, layout and activity are only carried through to PdfTextMarkClickListener.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;

public final class PasswordDialogListener implements DialogInterface.OnShowListener {
    public final EditPdfActivity activity;
    public final Dialog2 dialog;
    public final TextInputEditText passwordField;
    public final TextInputLayout passwordLayout;
    public final float scale;
    public final float scaleX;

    public PasswordDialogListener(float scale, float scaleX, Dialog2 dialog, TextInputEditText passwordField, TextInputLayout passwordLayout, EditPdfActivity activity) {
        this.activity = activity;
        this.dialog = dialog;
        this.passwordField = passwordField;
        this.passwordLayout = passwordLayout;
        this.scale = scale;
        this.scaleX = scaleX;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        Dialog2 dialog = this.dialog;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.activity.getColor(R.color.sort_option_selected_foreground));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.activity.getColor(R.color.textColorPrimary));
        TextInputEditText passwordField = this.passwordField;
        // The handler is set on the button fetched from the shown dialog, replacing its listener,
        // and gets the same dialog, field, layout, activity and scale values.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PdfTextMarkClickListener(this.scale, this.scaleX, dialog, passwordField, this.passwordLayout, this.activity));
        if (dialog.getWindow() != null) {
            // Resize the window for the keyboard, and keep the keyboard visible.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // Focus is requested even when there is no window, in which case the soft input mode step
        // is skipped.
        passwordField.requestFocus();
    }
}
