package unnamed;

import android.view.View;

import net.telrario.officereader.ui.activities.edit.EditCodeActivity;

/** Code editor buttons: 1 line wrapping in the file menu, 3 save (after the page hands over its text). */
public final class EditCodeClickListener implements View.OnClickListener {
    public final EditCodeActivity activity;
    public final byte kind;

    public EditCodeClickListener(EditCodeActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        EditCodeActivity a = activity;
        if (kind == 1) {
            a.dismissFilePopup();
            a.runScript("command('wrap')");
            return;
        }
        a.requestSnapshot(() -> {
            a.viewModel.save(a);
            a.syncEditorState();
        });
    }
}
