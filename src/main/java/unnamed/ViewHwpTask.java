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
         activity.updateReadingCoverage(true);
         return;
      case 1:
         activity.loadDocument();
         return;
      case 2:
         // The dialog opens only while requested, when the activity can show one and no fragment
         // with that tag exists; the pending flag is cleared only then, so a blocked request stays
         // pending for a later run.
         if (activity.pagesOpen && activity.canNavigate() && activity.getSupportFragmentManager().findFragmentByTag("hwp_pages") == null) {
            activity.pagesOpen = false;
            activity.showPagesDialog();
         }

         return;
      case 3:
         if (activity.reopenOptions && activity.canNavigate() && activity.getSupportFragmentManager().findFragmentByTag("hwp_view_options") == null) {
            activity.reopenOptions = false;
            activity.showViewOptionsDialog();
         }

         return;
      case 4:
         activity.updatePageNumberMenu();
         return;
      case 5:
         activity.updateEditMenuItem();
         return;
      default:
         // Clears the bridge's listener while holding the bridge's lock, then finishes; a null
         // bridge goes straight to finish.
         ViewHwpActivity.RhwpBridge bridge = activity.webBridge;
         if (bridge != null) {
            synchronized(bridge) {
               bridge.pendingPassword = null;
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
