/*
 * Wraps a platform WindowInsetsController so the base type's bar calls reach it. Hide and show
 * pass type masks straight through, and sticky immersive sets swipe-to-show transient bars. The
 * light-bar getters test a single appearance bit, and the setters build that bit and hand it to
 * InsetsHelper instead of calling the controller directly. Both constructors end with the
 * controller and holder fields set, and the Window form reads the window's own controller.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

public final class ApiWindowInsetsController extends WindowInsetsControllerBase {
   // 16 is the light navigation bars appearance flag
   @Override
   public final boolean isLightNavigationBars() {
      // The result is true only when bit 16 is set: an appearance of 24 gives true, and an
      // appearance of 8 gives false.
      int appearance = this.insetsController.getSystemBarsAppearance();
      boolean light = true;
      if ((appearance & 16) == 0) {
         light = false;
      }

      return light;
   }

   // 8 is the light status bars appearance flag
   @Override
   public final boolean isLightStatusBars() {
      // The same test on bit 8: an appearance of 24 gives true, and an appearance of 16 gives
      // false.
      int appearance = this.insetsController.getSystemBarsAppearance();
      boolean light = true;
      if ((appearance & 8) == 0) {
         light = false;
      }

      return light;
   }

   @Override
   public final void setLightNavigationBars(boolean light) {
      WindowInsetsController controller = this.insetsController;
      // The value passed on is either 16 or 0, and InsetsHelper decides how it is applied.
      int appearance = 0;
      if (light) {
         appearance = 16;
      }

      InsetsHelper.setNavigationBarsAppearance(controller, appearance);
   }

   @Override
   public final void setLightStatusBars(boolean light) {
      WindowInsetsController controller = this.insetsController;
      int appearance = 0;
      if (light) {
         appearance = 8;
      }

      InsetsHelper.setStatusBarsAppearance(controller, appearance);
   }

   /**
    * The mask 8 | 16 limits the write to the two light bits, so the controller leaves its other
    * appearance bits as they are.
    */
   public final void syncSystemBars() {
      // Applies the bars' current light flags again.
      this.insetsController.setSystemBarsAppearance(this.insetsController.getSystemBarsAppearance(), 8 | 16);
   }

   // API 35 controller: the API 30 one with appearance set through InsetsHelper.
   public final WindowInsetsController insetsController;
   public final TaggedHolder flagHandler;

   @Override
   public final void hide(int types) {
      insetsController.hide(types);
   }

   @Override
   public final void show(int types) {
      insetsController.show(types);
   }

   @Override
   public final void enableStickyImmersive() {
      insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
   }

   public ApiWindowInsetsController(Window window, TaggedHolder holder) {
      // Window.getInsetsController exists only from API 30 onward.
      this(window.getInsetsController(), holder);
   }

   public ApiWindowInsetsController(WindowInsetsController controller, TaggedHolder holder) {
      this.insetsController = controller;
      this.flagHandler = holder;
   }
}
