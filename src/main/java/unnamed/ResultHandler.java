/*
 * Results the office editor screen receives: kind 0 the messages its page posts (text JSON, main frame, own origin
 * only), kind 1 the document picked for a saved copy, kind 2 the original picked again to allow saving into it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;

public final class ResultHandler implements PostMessageListener, ActivityResultCallback<Object> {
    public final EditOfficeActivity activity;
    public final byte kind;

    public ResultHandler(EditOfficeActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onPostMessage(JsMessage message, Uri sourceOrigin, boolean isMainFrame) {
        EditOfficeActivity a = activity;
        if (!isMainFrame || message == null || message.edits == null || !a.canInteract()) return;
        if (sourceOrigin != null && !a.origin.equals(sourceOrigin.toString())) return;
        try {
            a.onWebMessage(new JSONObject(message.edits));
        } catch (JSONException ignored) {
            // A message that is not a JSON object is not from the editor page.
        }
    }

    @Override
    public void onActivityResult(Object result) {
        EditOfficeActivity a = activity;
        a.pickerOpen = false;
        ActivityResult activityResult = (ActivityResult) result;
        Intent data = activityResult.getData();
        Uri uri = activityResult.getResultCode() == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (a.isFinishing() || a.destroyed) return;
        if (uri == null) {
            a.exitAfterSave = false;
        } else if (kind == 1) {
            a.viewModel.saveCopy(a, uri);
        } else {
            a.viewModel.authorizeOriginalWrite(uri, data.getFlags());
        }
        a.refreshUi();
    }
}
