/*
 * On a press inside a showing popup, schedules the owner's resize runnable 250 ms later, and on
 * release cancels it if it has not run yet.
 */
package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public final class PopupDismissTouchListener implements View.OnTouchListener {
   public final DropDownPopup owner;

   public PopupDismissTouchListener(DropDownPopup owner) {
      this.owner = owner;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      DropDownPopup owner = this.owner;
      ResizeRunnable resizeRunnable = owner.resizeRunnable;
      Handler handler = owner.handler;
      PopupWindow popup = owner.popup;
      int action = event.getAction();
      int x = (int) event.getX();
      int y = (int) event.getY();
      // Action 0 is ACTION_DOWN; a press at x equal to the popup width counts as outside.
      if (action == 0 && popup != null && popup.isShowing() && x >= 0 && x < popup.getWidth() && y >= 0 && y < popup.getHeight()) {
         handler.postDelayed(resizeRunnable, 250L);
      } else if (action == 1) {
         handler.removeCallbacks(resizeRunnable);
      }

      // Returning false leaves the touch to the view's normal handling.
      return false;
   }
}
