/*
 * When attached, gives the bottom sheet a custom background and matches the status and navigation
 * bar icon style to the app background colour, with an extra window step on API 29 and up.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import net.telrario.officereader.R;

public final class StoragePickerDialog extends DialogHandle {
    public StoragePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        FrameLayout sheet = findViewById(R.id.design_bottom_sheet);
        // Without that sheet view, only the background step is skipped.
        if (sheet != null) {
            sheet.setBackgroundResource(R.drawable.storage_picker_sheet_background);
        }
        Window window = getWindow();
        // Without a window there are no bars to style, so the method stops here.
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            WindowApi29.configure(window);
        }
        View decorView = window.getDecorView();
        // Bar appearance follows whether the background colour is light.
        boolean light = ThemeColors.isLightColor(getContext().getColor(R.color.colorBackground));
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, decorView);
        // A light background sets light bar appearance, which draws dark icons on both bars.
        controller.setAppearanceLightStatusBars(light);
        controller.setAppearanceLightNavigationBars(light);
    }
}
