/*
 * Forwards a dialog dismissal to the host fragment. It passes the host's own dialog field rather
 * than the interface it received, and does nothing when that field is null.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
   public final DialogHostFragment host;

   public DialogDismissListener(DialogHostFragment host) {
      this.host = host;
   }

   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      DialogHostFragment host = this.host;
      Dialog dialog = host.dialog;
      if (dialog != null) {
         host.onDismiss(dialog);
      }
   }
}
