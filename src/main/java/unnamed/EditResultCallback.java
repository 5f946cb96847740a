package unnamed;

import androidx.activity.result.ActivityResult;

import android.content.Intent;

import net.telrario.officereader.ui.activities.ViewCsvActivity;
import net.telrario.officereader.ui.activities.edit.EditXsvActivity;

/** What the CSV/TSV editor hands back to the viewer (kind 11): when it saved the original file, the viewer is recreated and converts the file again at the same cell. */
public final class EditResultCallback implements ActivityResultListener {
    public final byte kind;
    public final ViewCsvActivity activity;

    public EditResultCallback(byte kind, ViewCsvActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object resultObject) {
        ActivityResult result = (ActivityResult) resultObject;
        Intent data = result.getData();
        if (result.getResultCode() == -1 && data != null
                && data.getBooleanExtra(EditXsvActivity.EXTRA_ORIGINAL_SAVED, false)
                && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.recreate();
        }
    }
}
