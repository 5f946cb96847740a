/*
 * Handles two callbacks for the HWP editing activity: JSON messages posted from web content, and
 * the result of a file picker. Web messages are accepted only from the main frame and the
 * activity's virtual origin, and only while the activity is alive or an exit is pending. Picker
 * results are acted on only while the activity says a picker is open.
 */
package unnamed;

import androidx.activity.result.ActivityResult;

import android.content.Intent;
import android.net.Uri;

import net.telrario.officereader.ui.activities.edit.EditHwpActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class EditHwpResultHandler implements PostMessageListener, ActivityResultListener {
    public final EditHwpActivity activity;

    public EditHwpResultHandler(EditHwpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPostMessage(JsMessage message, Uri sourceOrigin, boolean isMainFrame) {
        if (!isMainFrame) {
            return;
        }
        EditHwpActivity activity = this.activity;
        // Messages are dropped if the origin does not match, or if the activity was destroyed
        // without a pending exit.
        if (!activity.virtualOrigin.equals(sourceOrigin.toString()) || (activity.destroyed && !activity.exitPending)) {
            return;
        }
        String text = message.getData();
        // Null data and data longer than this length are ignored without any error callback.
        if (text != null && text.length() <= 44804778) {
            try {
                activity.handleMessage(new JSONObject(text));
            } catch (JSONException | IllegalArgumentException e) {
                // Malformed JSON and arguments rejected by handleMessage both end in
                // onExportFailed.
                activity.onExportFailed();
            }
        }
    }

    @Override
    public final void onActivityResult(Object resultObject) {
        ActivityResult result = (ActivityResult) resultObject;
        EditHwpActivity activity = this.activity;
        if (!activity.pickerOpen) {
            return;
        }
        // The flag is cleared first, so a second result for the same picker is ignored.
        activity.pickerOpen = false;
        Intent data = result.getData();
        int resultCode = result.getResultCode();
        // A result code other than -1 (Activity.RESULT_OK), or no returned URI, cancels the
        // pending exit-after-save.
        if (resultCode != -1 || data == null || data.getData() == null) {
            activity.exitAfterSave = false;
        } else {
            activity.viewModel.saveCopy(activity, data.getData());
        }
        // The UI is refreshed on both the save path and the cancel path.
        activity.refreshUi();
    }
}
