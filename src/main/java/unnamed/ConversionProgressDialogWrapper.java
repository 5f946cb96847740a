/*
 * Dialog tied to a ConversionProgressDialog. Once attached, it gives the convert sheet its
 * background, adjusts the window on Android 10 and later, and picks the status bar appearance from
 * the theme background colour. Cancelling is handed to the owner.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.core.view.WindowInsetsControllerCompat;

import net.telrario.officereader.R;
import net.telrario.officereader.converters.ConversionProgressDialog;

public final class ConversionProgressDialogWrapper extends DialogHandle {
    public final ConversionProgressDialog owner;

    public ConversionProgressDialogWrapper(ConversionProgressDialog owner, Activity activity) {
        super(activity, R.style.ConversionProgressDialogTheme);
        this.owner = owner;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // findViewById yields null when the layout has no convert sheet, and the null check then
        // skips the background.
        View convertSheet = (FrameLayout) findViewById(R.id.convert_sheet);
        if (convertSheet != null) {
            convertSheet.setBackgroundResource(R.drawable.convert_sheet_background);
        }
        Window window = getWindow();
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Api29Helper.configureWindow(window);
        }
        int color = getContext().getColor(R.color.colorBackground);
        View decorView = window.getDecorView();
        // Status bar icons turn light when colorBackground is light.
        new WindowInsetsControllerCompat(window, decorView)
                .setAppearanceLightStatusBars(ThemeColors.isLightColor(color));
    }

    @Override
    public final void cancel() {
        // Does not call the dialog's own cancel, so whatever the owner's cancel does is the only
        // effect.
        owner.cancel();
    }
}
