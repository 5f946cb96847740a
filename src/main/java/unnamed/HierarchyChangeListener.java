/*
 * Acts as a view hierarchy listener in one of two modes, chosen by the constructor. In
 * CoordinatorLayout mode it passes add and remove events on to the listener held in the layout's q
 * field, and on removal calls the layout's i(2) first. In MainActivity mode it waits for a
 * SplashScreenView child and hands it to SplashScreenHelper.removeSplashScreenView. It then clears
 * the decor view's listener, so this happens only once.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.window.SplashScreenView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import net.telrario.officereader.ui.activities.MainActivity;

public final class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
   // 0: forwards events for a CoordinatorLayout; 1: watches the activity for the splash screen view.
   public final byte kind;
   /**
    * Typed as KeyEvent.Callback because both a View and an Activity implement it; each branch
    * casts it back according to kind.
    */
   public final KeyEvent.Callback target;

   /**
    * The helper argument is not stored; only the activity is kept.
    */
   public HierarchyChangeListener(SplashScreenHelper helper, MainActivity activity) {
      this.kind = 1;
      this.target = activity;
   }

   private final void ignoreChild(View parent, View child) {
   }

   @Override
   public final void onChildViewAdded(View parent, View child) {
      byte kind = this.kind;
      KeyEvent.Callback target = this.target;
      switch(kind) {
      case 0:
         ViewGroup.OnHierarchyChangeListener listener = ((CoordinatorLayout)target).q;
         if (listener != null) {
            listener.onChildViewAdded(parent, child);
         }
         return;
      default:
         // Other added children are ignored, and the listener stays in place until a splash view
         // arrives.
         if (child instanceof SplashScreenView) {
            SplashScreenHelper.removeSplashScreenView((SplashScreenView)child);
            // Clearing the decor view's listener after the first splash view means later children
            // are no longer inspected.
            View decorView = ((MainActivity)target).getWindow().getDecorView();
            ((ViewGroup)decorView).setOnHierarchyChangeListener(null);
         }
      }
   }

   @Override
   public final void onChildViewRemoved(View parent, View child) {
      switch(this.kind) {
      case 0:
         CoordinatorLayout layout = (CoordinatorLayout)this.target;
         // The layout's own i(2) runs before any forwarded listener sees the removal.
         layout.i(2);
         ViewGroup.OnHierarchyChangeListener listener = layout.q;
         if (listener != null) {
            listener.onChildViewRemoved(parent, child);
         }
         return;
      // In activity mode, removals are ignored.
      default:
      }
   }

   public HierarchyChangeListener(CoordinatorLayout layout) {
      this.kind = 0;
      this.target = layout;
   }
}
