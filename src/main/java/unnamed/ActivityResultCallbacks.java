/*
 * Records the document picked for the copy, or cancels the pending exit, then asks the editor to
 * sync its state.
 */
package unnamed;

import androidx.activity.result.ActivityResult;

import android.app.Activity;
import android.content.Intent;

import net.telrario.officereader.ui.activities.edit.EditCodeActivity;

/** The code editor's save-a-copy picker result (kind 21): the chosen document is saved to once the editor is ready. */
public final class ActivityResultCallbacks implements ActivityResultListener {
    public final byte kind;
    public final EditCodeActivity activity;

    public ActivityResultCallbacks(byte kind, EditCodeActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object resultObject) {
        EditCodeActivity a = activity;
        // The flag is cleared before anything else, so a result that arrives while no picker is
        // marked as showing is ignored.
        if (!a.pickerShowing) {
            return;
        }
        a.pickerShowing = false;
        ActivityResult result = (ActivityResult) resultObject;
        Intent data = result.getData();
        // A cancel, or an OK without a document URI, clears exitAfterSave so the screen stays
        // open, and copyResultUri keeps its earlier value.
        if (result.getResultCode() != Activity.RESULT_OK || data == null || data.getData() == null) {
            a.exitAfterSave = false;
        } else {
            a.copyResultUri = data.getData();
        }
        // Runs on both paths, so the editor reacts to either outcome.
        a.syncEditorState();
    }
}
