/*
 * Listens for the Done action or the Enter key in a text field and then asks the save executor to
 * confirm the save. It passes the mode, file and file name captured at construction, plus the
 * state of the executor's open check box at that moment.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.io.File;

import net.telrario.officereader.executors.SaveFileExecutor;

public final class SaveOnEditorActionListener implements TextView.OnEditorActionListener {
   public final SaveFileExecutor executor;
   public final int mode;
   public final File file;
   public final String fileName;

   public SaveOnEditorActionListener(SaveFileExecutor executor, int mode, File file, String fileName) {
      this.executor = executor;
      this.mode = mode;
      this.file = file;
      this.fileName = fileName;
   }

   @Override
   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      boolean enterPressed;
      // Any Enter key event counts here, whatever its action; the check below decides whether it
      // triggers the save.
      if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
         enterPressed = true;
      } else {
         enterPressed = false;
      }

      if(actionId == EditorInfo.IME_ACTION_DONE || enterPressed) {
         // Only react once, on the key release without repeats.
         if(event == null || event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
            SaveFileExecutor saveExecutor = this.executor;
            boolean checked;
            if(saveExecutor.openCheckBox.isChecked()) {
               checked = true;
            } else {
               checked = false;
            }

            saveExecutor.confirmSave(this.mode, this.file, this.fileName, checked);
         }

         // Returns true for Done or Enter even when the event was skipped as a key-down or a
         // repeat, so the key is consumed and handled nowhere else.
         return true;
      } else {
         return false;
      }
   }
}
