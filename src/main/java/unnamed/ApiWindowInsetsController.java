package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

public final class ApiWindowInsetsController extends WindowInsetsControllerBase {
   // 16 is the light navigation bars appearance flag
   @Override
   public final boolean isAppearanceLightNavigationBars() {
      int appearance = this.insetsController.getSystemBarsAppearance();
      boolean light = true;
      if ((appearance & 16) == 0) {
         light = false;
      }

      return light;
   }

   // 8 is the light status bars appearance flag
   @Override
   public final boolean isAppearanceLightStatusBars() {
      int appearance = this.insetsController.getSystemBarsAppearance();
      boolean light = true;
      if ((appearance & 8) == 0) {
         light = false;
      }

      return light;
   }

   @Override
   public final void setAppearanceLightNavigationBars(boolean light) {
      WindowInsetsController controller = this.insetsController;
      int appearance = 0;
      if (light) {
         appearance = 16;
      }

      InsetsHelper.setNavigationBarsAppearance(controller, appearance);
   }

   @Override
   public final void setAppearanceLightStatusBars(boolean light) {
      WindowInsetsController controller = this.insetsController;
      int appearance = 0;
      if (light) {
         appearance = 8;
      }

      InsetsHelper.setStatusBarsAppearance(controller, appearance);
   }

   @Override
   public final void syncSystemBars() {
      InsetsHelper.syncSystemBars(this.insetsController);
   }

   public ApiWindowInsetsController(Window window, ContextHolder holder) {
      super(window, holder);
   }

   public ApiWindowInsetsController(WindowInsetsController controller, ContextHolder holder) {
      super(controller, holder);
   }
}
