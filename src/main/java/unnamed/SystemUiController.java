/*
 * Maps bar-type bits and appearance toggles onto the decor view's system UI visibility bits and
 * the window's flags. Every visibility change goes through addSystemUiFlags or
 * removeSystemUiFlags, which read the current visibility and write it back with bits set or
 * cleared, so bits that are not named are kept. Type bit 8 changes no flag at all: it is routed to
 * the payload held by the bridge, which hides the keyboard or focuses a view instead.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.SoftwareKeyboardControllerCompat;

public final class SystemUiController extends SystemBarsController {
   public final Window window;
   public final TaggedBridge bridge;

   public SystemUiController(Window window, TaggedBridge bridge) {
      this.window = window;
      this.bridge = bridge;
   }

   @Override
   public final void hide(int types) {
      // Walks each type bit from 1 up to 512
      for (int type = 1; type <= 512; type <<= 1) {
         // Example: types 11 (bits 1, 2 and 8) adds visibility bit 4, then bit 2, then calls
         // hideKeyboard. Bits 4 and 16 to 512 match no branch and do nothing.
         if ((types & type) != 0) {
            if (type != 1) {
               if (type != 2) {
                  if (type == 8) {
                     ((SoftwareKeyboardControllerCompat) this.bridge.payload).hide();
                  }
               } else {
                  this.addSystemUiFlags(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
               }
            } else {
               this.addSystemUiFlags(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
         }
      }

   }

   @Override
   public final boolean isLightNavigationBar() {
      // Reads the same bit that setLightNavigationBar adds and removes.
      return (this.window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0;
   }

   @Override
   public final boolean isLightStatusBar() {
      return (this.window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
   }

   @Override
   public final void setLightNavigationBar(boolean enabled) {
      if (enabled) {
         Window window = this.window;
         // Enabling clears the window flag and adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS before it
         // sets the visibility bit. Disabling only removes the visibility bit and leaves both window flags
         // as they are.
         window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         this.addSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
      } else {
         this.removeSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
      }

   }

   @Override
   public final void setLightStatusBar(boolean enabled) {
      if (enabled) {
         Window window = this.window;
         window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         this.addSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      } else {
         this.removeSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      }

   }

   @Override
   public final void enableStickyImmersive() {
      this.window.getDecorView().setTag(356039078, 2);
      this.removeSystemUiFlags(View.SYSTEM_UI_FLAG_IMMERSIVE);
      this.addSystemUiFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
   }

   @Override
   public final void show(int types) {
      // Walks each type bit from 1 up to 512
      for (int type = 1; type <= 512; type <<= 1) {
         if ((types & type) != 0) {
            if (type != 1) {
               if (type != 2) {
                  if (type == 8) {
                     ((SoftwareKeyboardControllerCompat) this.bridge.payload).show();
                  }
               } else {
                  this.removeSystemUiFlags(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
               }
            } else {
               // Unlike the add path, clearing type bit 1 also clears window flag FLAG_FULLSCREEN.
               this.removeSystemUiFlags(View.SYSTEM_UI_FLAG_FULLSCREEN);
               this.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
         }
      }

   }

   public final void addSystemUiFlags(int flags) {
      View decorView = this.window.getDecorView();
      decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flags);
   }

   public final void removeSystemUiFlags(int flags) {
      View decorView = this.window.getDecorView();
      decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flags);
   }
}
