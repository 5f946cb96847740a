// ViewUpdateTask's kind 0 (a source loader session) and default kind (old ViewOfficeActivity Word-layout members); no constructor reaches them, kept out of the build
package unnamed;

import net.telrario.office.wp.control.Word;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;

final class ViewUpdateTaskDeadKinds {
   public byte kind;
   public Object target;
   public long token;
   public Object payload;

   public final void run() {
      switch (this.kind) {
         // Kind 0: hands the loaded string, tagged with its generation, to the session's listener.
         case 0: {
            SourceLoader loader = (SourceLoader)this.target;
            long generation = this.token;
            String result = (String)this.payload;
            LoadSession session = loader.session;
            CancellationFlag cancellation = session.cancellation;
            // Deliver the result only when the load was not cancelled
            if (cancellation == null || !cancellation.cancelled.get()) {
               ((ResultListener)session.callbackHolder.callback).onResult(generation, result);
            }
            break;
         }
         // Any other kind ends the Word layout wait, only if token and Word still match and the
         // activity is alive.
         default: {
            ViewOfficeActivity activity = (ViewOfficeActivity)this.target;
            long generation = this.token;
            Word word = (Word)this.payload;
            if (generation == activity.wordLoadToken && activity.currentWord == word && !activity.isFinishing() && !activity.isDestroyed()) {
               activity.wordLayoutPending = false;
               activity.viewState.busy = false;
               activity.setProgressVisible(false);
            }
         }
      }
   }
}
