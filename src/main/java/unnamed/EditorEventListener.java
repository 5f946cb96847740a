/*
 * Receives the HTML editor page's messages and the save-as picker's result for one
 * EditHtmlActivity, writing results into that activity's fields and calling its handlers.
 */
package unnamed;

import androidx.activity.result.ActivityResult;

import android.content.Intent;
import android.net.Uri;

import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** The HTML editor page's messages (main frame of its own origin) and its save-as picker result. */
public final class EditorEventListener implements PostMessageListener, ActivityResultListener {
    public final EditHtmlActivity activity;

    public EditorEventListener(EditHtmlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPostMessage(JsMessage message, Uri sourceOrigin, boolean isMainFrame) {
        EditHtmlActivity a = activity;
        String data = message.getData();
        // Messages are dropped if they come from a subframe, another origin or with no data, or
        // arrive after the screen is destroyed. The origin is compared as text.
        if (!isMainFrame || a.destroyed || data == null || !a.preview.origin().equals(String.valueOf(sourceOrigin))) {
            return;
        }
        try {
            a.onEditorMessage(new JSONObject(data));
        } catch (JSONException | IllegalArgumentException e) {
            // Data that is not a JSON object, or that the handler rejects with
            // IllegalArgumentException, is handled as a rich editor error.
            a.handleRichError();
        }
    }

    @Override
    public void onActivityResult(Object resultObject) {
        EditHtmlActivity a = activity;
        if (!a.pickerOpen) {
            return;
        }
        a.pickerOpen = false;
        ActivityResult result = (ActivityResult) resultObject;
        Intent data = result.getData();
        // -1 is Activity.RESULT_OK. A cancel, or a result with no URI, drops any pending exit
        // after save. A chosen URI becomes the copy target.
        if (result.getResultCode() != -1 || data == null || data.getData() == null) {
            a.exitAfterSave = false;
        } else {
            a.copyUri = data.getData();
        }
        a.refreshState();
    }
}
