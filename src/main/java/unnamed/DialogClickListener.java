/*
 * Click handler for message dialog buttons. Kinds 0 and 1 both hand the activity, dialog, shared
 * flag and action to AppMessageDialog.handleClick, while any other kind runs the check below
 * directly. Kinds 4 and 5 (a PDF form dialog's close and cancel buttons) dismiss the form dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.ui.AppMessageDialog;
import net.telrario.officereader.ui.EmptyDocumentDialog;
import net.telrario.officereader.utils.DialogUtils;

public final class DialogClickListener implements View.OnClickListener {
   public final Activity activity;
   public final byte kind;
   public final AtomicBoolean handled;
   public final Runnable action;
   public final DialogHolder dialog;
   public final Dialog formDialog;

   public DialogClickListener(Activity activity, DialogHolder dialog, AtomicBoolean handled, Runnable action, byte kind) {
      this.kind = kind;
      this.activity = activity;
      this.dialog = dialog;
      this.handled = handled;
      this.action = action;
      this.formDialog = null;
   }

   public DialogClickListener(Dialog formDialog, byte kind) {
      this.kind = kind;
      this.activity = null;
      this.dialog = null;
      this.handled = null;
      this.action = null;
      this.formDialog = formDialog;
   }

   @Override
   public final void onClick(View view) {
      Runnable action = this.action;
      AtomicBoolean handled = this.handled;
      DialogHolder dialog = this.dialog;
      Activity activity = this.activity;
      switch(kind) {
      case 0:
         AppMessageDialog.dismissOnce(activity, dialog, handled, action);
         return;
      case 1:
         AppMessageDialog.dismissOnce(activity, dialog, handled, action);
         return;
      case 4:
      case 5:
         DialogUtils.dismiss(formDialog);
         return;
      // The flag is tested last, so a click while the dialog is hidden or the activity is unusable
      // does not use up the single run; listeners sharing one AtomicBoolean let only the first
      // qualifying click through.
      default:
         // Runs the action at most once, while the dialog is shown and the activity is usable
         if (dialog.isShowing() && EmptyDocumentDialog.isActivityUsable(activity) && handled.compareAndSet(false, true)) {
            DialogUtils.dismiss(dialog);
            action.run();
         }
         return;
      }
   }
}
