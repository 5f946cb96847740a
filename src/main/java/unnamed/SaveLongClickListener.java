package unnamed;

import android.view.View;

import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;

/** Long press on the HTML editor's save button (kind 3): save as a new document. */
public final class SaveLongClickListener implements View.OnLongClickListener {
    public final byte kind;
    public final EditHtmlActivity activity;

    public SaveLongClickListener(byte kind, EditHtmlActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.requestSaveAs();
        return true;
    }
}
