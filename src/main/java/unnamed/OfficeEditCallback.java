/*
 * Receives results for EditOfficeActivity. The kind byte decides which picker result
 * onActivityResult handles, and onPostMessage passes web messages from the editor page to the
 * activity. Picker results change the activity's URI fields only while its matching picker flags
 * are set, then clear those flags and refresh the UI. Editor messages are parsed as JSON before
 * handling, and a parse failure shows an error dialog.
 */
package unnamed;

import androidx.activity.result.ActivityResult;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class OfficeEditCallback implements ActivityResultListener, PostMessageListener {
   public final EditOfficeActivity activity;
   public final byte kind;

   public OfficeEditCallback(EditOfficeActivity activity, byte kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onActivityResult(Object value) {
      byte kind = this.kind;
      EditOfficeActivity activity = this.activity;
      ActivityResult result = (ActivityResult) value;
      switch (kind) {
         // Any kind other than 1 handles the original-document picker; it acts only while both
         // picker flags are set, so a repeated result after the flags are cleared is ignored.
         default:
            if (activity.pickerOpen && activity.originalPickerOpen) {
               activity.pickerOpen = false;
               activity.originalPickerOpen = false;

               try {
                  int resultCode = result.getResultCode();
                  Intent data = result.getData();
                  // Only a successful result carrying a URI replaces originalUri and
                  // originalFlags; a cancelled pick keeps the earlier values, and the UI is
                  // refreshed either way.
                  if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                     activity.originalUri = data.getData();
                     activity.originalFlags = data.getFlags();
                  }
               } catch (RuntimeException e) {
                  activity.showErrorDialog(R.string.office_edit_original_access_failed, null);
               }

               activity.updateUi();
            }
            break;
         case 1:
            // Kind 1 handles the picker that sets copyUri, and only while the original-document
            // picker is not marked open.
            if (activity.pickerOpen && !activity.originalPickerOpen) {
               activity.pickerOpen = false;
               if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null) {
                  activity.copyUri = result.getData().getData();
               } else {
                  // A cancelled or empty pick clears exitPending instead of setting a URI.
                  activity.exitPending = false;
               }

               activity.updateUi();
            }
      }
   }

   @Override
   public final void onPostMessage(MessageEvent event, Uri origin, boolean isMainFrame) {
      EditOfficeActivity activity = this.activity;
      // Messages are accepted only from the main frame, only when the origin string equals
      // editorOrigin, and only while the activity is alive.
      if (activity.isAlive() && isMainFrame && activity.editorOrigin.equals(origin.toString())) {
         // isAlive is checked again alongside the size limit, and a null message is dropped.
         String message = event.getData();
         // Messages above 8 MiB are ignored
         if (activity.isAlive() && message != null && message.length() <= 8388608) {
            try {
               activity.handleEditorMessage(new JSONObject(message));
               return;
            } catch (JSONException e) {
               activity.showErrorDialog(R.string.md_edit_rich_error, null);
               return;
            } catch (OutOfMemoryError e) {
               // An OutOfMemoryError from parsing or handling is passed to handleOutOfMemory
               // instead of propagating.
               activity.handleOutOfMemory(e);
            }
         }
      }
   }
}
