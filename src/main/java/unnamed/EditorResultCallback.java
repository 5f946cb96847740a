/*
 * Routes the CSV/TSV editor page's posted messages and the save-a-copy picker result for one
 * EditXsvActivity into that activity's handlers and fields.
 */
package unnamed;

import androidx.activity.result.ActivityResult;

import android.content.Intent;
import android.net.Uri;

import net.telrario.officereader.ui.activities.edit.EditXsvActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** The CSV/TSV editor's page messages (from its own origin) and its save-a-copy picker result. */
public final class EditorResultCallback implements PostMessageListener, ActivityResultListener {
    public final EditXsvActivity activity;

    public EditorResultCallback(EditXsvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPostMessage(JsMessage message, Uri sourceOrigin, boolean isMainFrame) {
        EditXsvActivity a = activity;
        // Only the main frame of the editor's own origin counts, compared as text, and after
        // destroy every message is ignored.
        if (!isMainFrame || a.destroyed || !a.editorOrigin.equals(String.valueOf(sourceOrigin))) {
            return;
        }
        String text = message.getData();
        if (text == null) {
            return;
        }
        try {
            a.handleEditorMessage(new JSONObject(text));
        } catch (JSONException | IllegalArgumentException e) {
            // Unparsable data, or a message the handler rejects, resets the editor and reloads its
            // page.
            a.resetEditorAndReload();
        }
    }

    @Override
    public void onActivityResult(Object resultObject) {
        EditXsvActivity a = activity;
        if (!a.pickerOpen) {
            return;
        }
        a.pickerOpen = false;
        ActivityResult result = (ActivityResult) resultObject;
        Intent data = result.getData();
        // -1 is Activity.RESULT_OK. Cancelling or picking nothing drops a pending exit after save;
        // otherwise the URI is kept for the copy save.
        if (result.getResultCode() != -1 || data == null || data.getData() == null) {
            a.exitAfterSave = false;
        } else {
            a.pendingCopyUri = data.getData();
        }
        a.updateUi();
    }
}
