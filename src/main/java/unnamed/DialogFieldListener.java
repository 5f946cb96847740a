package unnamed;

import android.view.View;
import android.widget.EditText;

import net.telrario.officereader.ui.activities.edit.EditLargeTextActivity;

// The large-text editor's "go to section" confirm button: a number from 1 to the section count
// closes the dialog and opens that section, anything else shows the valid range on the field.
public final class DialogFieldListener implements View.OnClickListener {
    public final EditLargeTextActivity activity;
    public final EditText input;
    public final DialogHolder dialog;
    public final String description;
    public final byte kind;

    public DialogFieldListener(EditLargeTextActivity activity, EditText input, DialogHolder dialog, String description, byte kind) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
        this.description = description;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        int section;
        try {
            section = Integer.parseInt(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            section = 0;
        }
        if (section < 1 || section > activity.viewModel.pageCount()) {
            input.setError(description);
            return;
        }
        dialog.dismiss();
        activity.seekAfterSnapshot(section - 1, false);
    }
}
