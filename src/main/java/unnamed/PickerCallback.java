package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import net.telrario.officereader.ui.activities.edit.EditPdfActivity;

/** Answers of the PDF editor's pickers: text size (0), line width (1), and the document to save a copy to (2). */
public final class PickerCallback implements ActivityResultCallback<Object> {
    public final EditPdfActivity activity;
    public final byte kind;

    public PickerCallback(EditPdfActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /** A size chosen in the size picker, in points. */
    public void onSizePicked(float value) {
        if (kind == 0) activity.fontSize = value;
        else activity.strokeWidth = value;
        activity.activeDialog = null;
        activity.updateControls();
    }

    @Override
    public void onActivityResult(Object value) {
        ActivityResult result = (ActivityResult) value;
        activity.pickerOpen = false;
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null && data.getData() != null) {
            activity.session.saveCopy(data.getData());
        } else {
            // No document chosen: nothing is saved and the editor stays open.
            activity.exitAfterSave = false;
        }
        activity.updateControls();
    }
}
