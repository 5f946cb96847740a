/*
 * Forwards one queued event to a static Presentation handler picked by an action code, so layout,
 * refresh, repaint, update and finish work can share one Runnable type.
 */
package unnamed;

import net.telrario.office.pg.control.Presentation;

public final class PresentationActionTask implements Runnable {
   public final byte action;
   public final Presentation presentation;

   public PresentationActionTask(Presentation controlIface, byte action) {
      this.action = action;
      this.presentation = controlIface;
   }

   @Override
   public final void run() {
      switch (this.action) {
         case 0:
            Presentation.onLayoutPosted(this.presentation);
            break;
         case 1:
            Presentation.onRefreshPosted(this.presentation);
            break;
         case 2:
            Presentation.onRepaintPosted(this.presentation);
            break;
         case 3:
            Presentation.onUpdatePosted(this.presentation);
            break;
         // Every code outside 0 to 3 runs the finish handler; action 9, for example, calls
         // onFinishPosted.
         default:
            Presentation.onFinishPosted(this.presentation);
      }
   }
}
