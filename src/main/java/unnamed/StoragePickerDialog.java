package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import net.telrario.officereader.R;

/**
 * Bottom sheet dialog that restyles its sheet and system bars once attached.
 */
public final class StoragePickerDialog extends DialogHandle {
    public StoragePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The sheet view may be absent, and then the background is left as is.
        FrameLayout sheet = findViewById(R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackgroundResource(R.drawable.storage_picker_sheet_background);
        }
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Window configuration applies only from API 29.
        if (Build.VERSION.SDK_INT >= 29) {
            WindowHelper.configureWindow(window);
        }
        View decorView = window.getDecorView();
        // The controller is chosen by API level: 35 and up, 30 to 34, or older. Bar appearance
        // follows whether the background colour is light.
        TaggedHolder holder = new TaggedHolder(decorView);
        (Build.VERSION.SDK_INT >= 35
                ? new ApiWindowInsetsController(window, holder)
                : Build.VERSION.SDK_INT >= 30
                ? new cj7(window, holder)
                : new SystemUiVisibilityController(window, holder))
                .applyAppearance(ThemeColors.isLightColor(getContext().getColor(R.color.colorBackground)));
    }
}
