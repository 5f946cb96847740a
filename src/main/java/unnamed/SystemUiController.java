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

import androidx.core.view.SoftwareKeyboardControllerCompat;

public final class SystemUiController extends SystemBarsController {
   public final Window window;
   public final TaggedBridge bridge;

   public SystemUiController(Window window, TaggedBridge bridge) {
      this.window = window;
      this.bridge = bridge;
   }

   @Override
   public final void setSystemUiFlags(int types) {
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
                  this.addSystemUiFlags(2);
               }
            } else {
               this.addSystemUiFlags(4);
            }
         }
      }

   }

   @Override
   public final boolean isLayoutStable() {
      // Reads the same bit 16 that setTranslucentNavigation adds and removes.
      return (this.window.getDecorView().getSystemUiVisibility() & 16) != 0;
   }

   @Override
   public final boolean isLightStatusBar() {
      return (this.window.getDecorView().getSystemUiVisibility() & 8192) != 0;
   }

   @Override
   public final void setTranslucentNavigation(boolean enabled) {
      if (enabled) {
         Window window = this.window;
         // Enabling clears the window flag and adds Integer.MIN_VALUE before it sets the
         // visibility bit. Disabling only removes the visibility bit and leaves both window flags
         // as they are.
         window.clearFlags(134217728);
         window.addFlags(Integer.MIN_VALUE);
         this.addSystemUiFlags(16);
      } else {
         this.removeSystemUiFlags(16);
      }

   }

   @Override
   public final void setTranslucentStatusBar(boolean enabled) {
      if (enabled) {
         Window window = this.window;
         window.clearFlags(67108864);
         window.addFlags(Integer.MIN_VALUE);
         this.addSystemUiFlags(8192);
      } else {
         this.removeSystemUiFlags(8192);
      }

   }

   @Override
   public final void enableEdgeToEdge() {
      this.window.getDecorView().setTag(356039078, 2);
      this.removeSystemUiFlags(2048);
      this.addSystemUiFlags(4096);
   }

   @Override
   public final void clearSystemUiFlags(int types) {
      // Walks each type bit from 1 up to 512
      for (int type = 1; type <= 512; type <<= 1) {
         if ((types & type) != 0) {
            if (type != 1) {
               if (type != 2) {
                  if (type == 8) {
                     ((SoftwareKeyboardControllerCompat) this.bridge.payload).show();
                  }
               } else {
                  this.removeSystemUiFlags(2);
               }
            } else {
               // Unlike the add path, clearing type bit 1 also clears window flag 1024.
               this.removeSystemUiFlags(4);
               this.window.clearFlags(1024);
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
