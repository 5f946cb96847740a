/* The confirm of a PDF form dialog (its button and, for a text field, the keyboard's Done): hands the
 * text, or the checked options' indices, to the dialog's callback; an accepted value closes the dialog
 * once, a refused one keeps it open with the error shown. */
package unnamed;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.PdfFormDialog;
import net.telrario.officereader.utils.DialogUtils;

public final class FormSubmitAction implements Runnable {
    public final boolean[] doneOnce;
    public final AppDialog dialog;
    public final HostActivity host;
    public final View confirm;
    public final BooleanSupplier confirmed;
    public final PdfFormDialog.TextApply onText;
    public final TextInputEditText input;
    public final PdfFormDialog.ChoiceApply onChoice;
    public final ListView choices;
    public final TextView error;

    public FormSubmitAction(boolean[] doneOnce, AppDialog dialog, HostActivity host, View confirm,
                            BooleanSupplier confirmed, PdfFormDialog.TextApply onText, TextInputEditText input,
                            PdfFormDialog.ChoiceApply onChoice, ListView choices, TextView error) {
        this.doneOnce = doneOnce;
        this.dialog = dialog;
        this.host = host;
        this.confirm = confirm;
        this.confirmed = confirmed;
        this.onText = onText;
        this.input = input;
        this.onChoice = onChoice;
        this.choices = choices;
        this.error = error;
    }

    @Override
    public void run() {
        if (doneOnce[0] || !dialog.isShowing() || !PdfFormDialog.isHostActive(host)) return;
        // The same check that let the dialog open: a field that is no longer current is not written.
        if (!confirmed.getAsBoolean()) {
            doneOnce[0] = true;
            DialogUtils.dismiss(dialog);
            return;
        }
        boolean accepted;
        if (onText != null) {
            accepted = onText.apply(input.getText() == null ? "" : input.getText().toString());
        } else {
            // List position 0 is the header, so option i sits at position i + 1.
            SparseBooleanArray checked = choices.getCheckedItemPositions();
            int options = choices.getCount() - choices.getHeaderViewsCount() - choices.getFooterViewsCount();
            int count = 0;
            for (int i = 0; i < options; i++) {
                if (checked != null && checked.get(i + 1)) count++;
            }
            int[] indices = new int[count];
            for (int i = 0, n = 0; i < options; i++) {
                if (checked != null && checked.get(i + 1)) indices[n++] = i;
            }
            accepted = onChoice.apply(indices);
        }
        if (accepted) {
            doneOnce[0] = true;
            confirm.setEnabled(false);
            DialogUtils.dismiss(dialog);
        } else {
            error.setText(R.string.pdf_form_value_rejected);
            error.setVisibility(View.VISIBLE);
        }
    }
}
