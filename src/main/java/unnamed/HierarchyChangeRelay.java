/*
 * Routes child-view hierarchy events to one of two behaviours chosen by the constructor. The
 * CoordinatorLayout form passes additions and removals on to the listener held in the layout's q
 * field. The MainActivity form waits for a SplashScreenView to be added, hands it to
 * SplashScreenStrategy, and then clears the decor view's hierarchy listener.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.window.SplashScreenView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import net.telrario.officereader.ui.activities.MainActivity;

public final class HierarchyChangeRelay implements ViewGroup.OnHierarchyChangeListener {

   /**
    * 0 means the CoordinatorLayout form and 1 the MainActivity form; both switch statements branch
    * on it.
    */
   public final byte type;
   public final KeyEvent.Callback target;

   public HierarchyChangeRelay(CoordinatorLayout coordinatorLayout) {
      this.type = (byte) 0;
      this.target = coordinatorLayout;
   }

   /**
    * Only the activity is kept; the splash handling is reached through a static call.
    */
   public HierarchyChangeRelay(SplashScreenStrategy splashScreenStrategy, MainActivity mainActivity) {
      this.type = (byte) 1;
      this.target = mainActivity;
   }

   private final void notifyChildChange(View view, View view2) {
   }

   @Override
   public final void onChildViewAdded(View view, View view2) {
      byte type = this.type;
      KeyEvent.Callback target = this.target;
      switch(type) {
      case 0:
         CoordinatorLayout coordinatorLayout = (CoordinatorLayout)target;
         ViewGroup.OnHierarchyChangeListener listener = coordinatorLayout.q;
         // When no listener is set, the event stops here.
         if(listener != null) {
            listener.onChildViewAdded(view, view2);
         }

         return;
      default:
         // Any other added child is ignored, so the decor view's listener stays in place until the
         // splash view arrives.
         if(view2 instanceof SplashScreenView) {
            SplashScreenStrategy.onSplashScreenView((SplashScreenView)view2);
            View decorView = ((MainActivity)target).getWindow().getDecorView();
            // Throws if the decor view is null before the cast.
            decorView.getClass();
            ((ViewGroup)decorView).setOnHierarchyChangeListener((ViewGroup.OnHierarchyChangeListener)null);
         }

         return;
      }
   }

   @Override
   public final void onChildViewRemoved(View view, View view2) {
      switch(this.type) {
      case 0:
         CoordinatorLayout coordinatorLayout = (CoordinatorLayout)this.target;
         // Removal calls j(2) before forwarding the event, which addition does not.
         coordinatorLayout.j(2);
         ViewGroup.OnHierarchyChangeListener listener = coordinatorLayout.q;
         if(listener != null) {
            listener.onChildViewRemoved(view, view2);
         }

         return;
      // The MainActivity form ignores removals.
      default:
         return;
      }
   }
}
