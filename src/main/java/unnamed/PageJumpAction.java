package unnamed;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.impl.OfficePageJumpDialog;

/**
 * Submit action of the page (or section) jump dialog, shared by the confirm button and the
 * keyboard's done action. The count is read again at submit time, since a document still
 * paginating may have grown; the range label follows it. An empty, non-numeric or out-of-range
 * entry shows an error under the field and keeps the dialog open. A valid entry closes the dialog
 * and hands the jumper the one-based page (or section) number, once: the shared submitted flag
 * turns away a second submit from the other trigger.
 */
public final class PageJumpAction implements Runnable {
    private final boolean[] submitted;
    private final Dialog2 dialog;
    private final HostActivity activity;
    private final IntSupplier countSupplier;
    private final TextView rangeLabel;
    private final boolean sections;
    private final TextInputEditText input;
    private final TextInputLayout inputLayout;
    private final View confirm;
    private final IntConsumer jumper;

    public PageJumpAction(boolean[] submitted, Dialog2 dialog, HostActivity activity, IntSupplier countSupplier,
            TextView rangeLabel, boolean sections, TextInputEditText input, TextInputLayout inputLayout, View confirm,
            IntConsumer jumper) {
        this.submitted = submitted;
        this.dialog = dialog;
        this.activity = activity;
        this.countSupplier = countSupplier;
        this.rangeLabel = rangeLabel;
        this.sections = sections;
        this.input = input;
        this.inputLayout = inputLayout;
        this.confirm = confirm;
        this.jumper = jumper;
    }

    @Override
    public void run() {
        if (submitted[0] || !OfficePageJumpDialog.canShow(activity)) {
            return;
        }
        int count;
        try {
            count = Math.max(0, countSupplier.getAsInt());
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
            return;
        }
        rangeLabel.setText(OfficePageJumpDialog.rangeDescription(activity, sections, count));
        int number = -1;
        Editable text = input.getText();
        if (text != null) {
            try {
                number = Integer.parseInt(text.toString().trim());
            } catch (NumberFormatException ignored) {
                number = -1;
            }
        }
        if (number < 1 || number > count) {
            inputLayout.setError(activity.getString(sections ? R.string.section_jump_invalid
                    : R.string.page_jump_invalid, count));
            input.selectAll();
            return;
        }
        submitted[0] = true;
        confirm.setEnabled(false);
        inputLayout.setError(null);
        dialog.dismiss();
        jumper.accept(number);
    }
}
