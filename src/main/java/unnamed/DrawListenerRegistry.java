/*
 * Tracks activities and attaches a DecorDrawListener to each one's decor view the first time it is
 * seen. The default kind keeps activities in a set backed by a WeakHashMap, so tracking does not
 * keep them in memory. Kind 1 instead stores a MaintenanceTask in both task and activities.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class DrawListenerRegistry implements FragmentLifecycle {
   public volatile boolean attached;
   public final Object activities;
   // Kind 1 (the app's native key loader): the load task, run once, and whether it has run.
   public volatile boolean loaded;
   public Object task;

   public DrawListenerRegistry(byte kind) {
      switch (kind) {
         case 1:
            {
               MaintenanceTask callback = new MaintenanceTask((byte) 9);
               this.task = callback;
               this.activities = callback;
               return;
            }
         default:
            this.activities = Collections.newSetFromMap(new WeakHashMap<>());
            return;
      }
   }

   @Override
   public final void track(Activity activity) {
      // A repeated activity fails add, so its decor view never gets a second listener; once
      // attached is set, nothing new is tracked.
      if (!this.attached && ((Set) this.activities).add(activity)) {
         View decorView = activity.getWindow().getDecorView();
         decorView.getViewTreeObserver().addOnDrawListener(new DecorDrawListener(this, decorView));
         return;
      }
   }
}
