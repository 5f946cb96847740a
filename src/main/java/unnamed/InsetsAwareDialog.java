/*
 * Dialog that, once attached, matches the status bar icons to the theme background. From Android
 * 11 on, it stops its root and content views fitting system windows, so that a listener applies
 * insets to the content instead.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

import java.util.WeakHashMap;

import net.telrario.officereader.R;

public final class InsetsAwareDialog extends DialogHandle {
    public InsetsAwareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window == null) return;
        int color = getContext().getColor(R.color.colorBackground);
        View decorView = window.getDecorView();
        TaggedHolder taggedHolder = new TaggedHolder(decorView);
        // API 35 and up gets ApiWindowInsetsController, 30 to 34 gets Api30InsetsController, and
        // older versions get SystemUiVisibilityController.
        int sdk = Build.VERSION.SDK_INT;
        (sdk >= 35
                ? new ApiWindowInsetsController(window, taggedHolder)
                : sdk >= 30
                        ? new Api30InsetsController(window, taggedHolder)
                        : new SystemUiVisibilityController(window, taggedHolder))
                .setLightStatusBars(ThemeColors.isLightColor(color));
        // Below API 30 the helper gets true and nothing more happens; later versions pass false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            WindowUiUtil.setLightStatusBar(window, true);
            return;
        }
        WindowUiUtil.setLightStatusBar(window, false);
        View rootView = findViewById(R.id.dialog_root);
        View contentView = findViewById(R.id.main_content);
        // Both views must exist; if either is missing, no listener is installed.
        if (rootView != null && contentView != null) {
            rootView.setFitsSystemWindows(false);
            contentView.setFitsSystemWindows(false);
            RsaSsaProtoSerialization listener = new RsaSsaProtoSerialization((byte) 17);
            ViewInsetsHelper.setInsetsListener(contentView, listener::applyWindowInsets);
            // Forces a fresh insets dispatch so the new listener sees the current insets.
            contentView.requestApplyInsets();
        }
    }
}
