package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class DrawListenerRegistry implements FragmentLifecycle {
   public volatile boolean attached;
   public final Object activities;

   public DrawListenerRegistry(byte kind) {
      switch (kind) {
         case 1:
            {
               VariantCallback callback = new VariantCallback((byte) 9);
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
      if (!this.attached && ((Set) this.activities).add(activity)) {
         View decorView = activity.getWindow().getDecorView();
         decorView.getViewTreeObserver().addOnDrawListener(new DecorDrawListener(this, decorView));
         return;
      }
   }
}
