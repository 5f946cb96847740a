/*
 * Dialog that, once attached, gives its sheet container a custom background and sets the window's
 * navigation bar translucency from the contrast of the app background color.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import net.telrario.officereader.R;

public final class StoragePickerSheet extends FormatDialogHandle {
   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      // The lookup may find nothing, in which case only the window styling runs.
      View sheet = (FrameLayout) findViewById(R.id.storage_picker_sheet_frame);
      if (sheet != null) {
         sheet.setBackgroundResource(R.drawable.storage_picker_sheet_background);
      }

      final Window window = this.getWindow();
      if (window != null) {
         // API 29 and up also turn off navigation bar contrast enforcement; the controller class
         // is then picked by level, 35 and up, 30 and up, or older, each wrapping the decor view
         // through TaggedBridge.
         if (Build.VERSION.SDK_INT >= 29) {
            CompatHelper.disableNavBarContrast(window);
         }

         TaggedBridge bridge = new TaggedBridge(window.getDecorView());
         SystemUiController controller;
         if (Build.VERSION.SDK_INT >= 35) {
            controller = new SystemUiController(window, bridge);
         } else if (Build.VERSION.SDK_INT >= 30) {
            controller = new SystemUiController(window, bridge);
         } else {
            controller = new SystemUiController(window, bridge);
         }

         controller.setLightNavigationBar(ThemeColors.isLightColor(this.getContext().getColor(R.color.colorBackground)));
      }
   }

   public StoragePickerSheet(Context context, int theme) {
      super(context, theme);
   }
}
