/*
 * Serves the RTF editor activity in two roles. As a page listener it parses string messages as
 * JSON and hands them to the activity. A parse failure, or an IllegalArgumentException thrown
 * while handling a message, triggers recovery. As the save-as picker's callback it saves a copy to
 * the chosen URI or cancels a pending exit, then refreshes the UI.
 */
package unnamed;

import androidx.activity.result.ActivityResult;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultCallback;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

import net.telrario.officereader.ui.activities.edit.EditRtfActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** The RTF editor's page messages (main frame of its own origin only) and its save-as picker result. */
public final class EditRtfResultCallback implements WebViewCompat.WebMessageListener, ActivityResultCallback<Object> {
    public final EditRtfActivity activity;

    public EditRtfResultCallback(EditRtfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPostMessage(WebView view, WebMessageCompat message, Uri sourceOrigin, boolean isMainFrame,
                              JavaScriptReplyProxy replyProxy) {
        EditRtfActivity a = activity;
        if (!isMainFrame || a.destroyed || !a.baseUrl.equals(String.valueOf(sourceOrigin))
                || message.getType() != WebMessageCompat.TYPE_STRING || message.getData() == null) {
            return;
        }
        try {
            a.handleEditorMessage(new JSONObject(message.getData()));
        } catch (JSONException | IllegalArgumentException e) {
            a.recoverFromEditError();
        }
    }

    @Override
    public void onActivityResult(Object resultObject) {
        EditRtfActivity a = activity;
        // Only a result the activity marked as expected is handled. The flag is cleared first, so
        // each opening of the picker is counted once.
        if (!a.pickerOpen) {
            return;
        }
        a.pickerOpen = false;
        ActivityResult result = (ActivityResult) resultObject;
        Intent data = result.getData();
        // -1 is Activity.RESULT_OK. A cancel, or a result without a URI, drops the plan to close
        // after saving.
        if (result.getResultCode() != -1 || data == null || data.getData() == null) {
            a.exitAfterSave = false;
        } else {
            a.viewModel.saveCopy(a, data.getData());
        }
        a.refreshUi();
    }
}
