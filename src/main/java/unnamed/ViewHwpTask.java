/*
 * Runs one action on the HWP viewer activity, chosen by kind: refresh, layout, the pages or
 * view-options dialog, page indicator, menu, or closing.
 */
package unnamed;

import net.telrario.officereader.ui.activities.ViewHwpActivity;

public final class ViewHwpTask implements Runnable {
   public final byte kind;
   public final ViewHwpActivity activity;

   @Override
   public final void run() {
      ViewHwpActivity activity = this.activity;
      switch(this.kind) {
      case 0:
         activity.refresh(true);
         return;
      case 1:
         activity.applyLayout();
         return;
      case 2:
         // The dialog opens only while requested, when the activity can show one and no fragment
         // with that tag exists; the pending flag is cleared only then, so a blocked request stays
         // pending for a later run.
         if (activity.pagesDialogPending && activity.canShowDialog() && activity.getSupportFragmentManager().findFragmentByTag("hwp_pages") == null) {
            activity.pagesDialogPending = false;
            activity.showPagesDialog();
         }

         return;
      case 3:
         if (activity.viewOptionsDialogPending && activity.canShowDialog() && activity.getSupportFragmentManager().findFragmentByTag("hwp_view_options") == null) {
            activity.viewOptionsDialogPending = false;
            activity.showViewOptionsDialog();
         }

         return;
      case 4:
         activity.updatePageIndicator();
         return;
      case 5:
         activity.updateMenu();
         return;
      default:
         // Clears the bridge's listener while holding the bridge's lock, then finishes; a null
         // bridge goes straight to finish.
         ViewHwpActivity.RhwpBridge bridge = activity.rhwpBridge;
         if (bridge != null) {
            synchronized(bridge) {
               bridge.listener = null;
            }
         }

         activity.finish();
      }
   }

   public ViewHwpTask(ViewHwpActivity activity, byte kind) {
      this.kind = kind;
      this.activity = activity;
   }
}
