package unnamed;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

import java.util.WeakHashMap;

/**
 * View helpers under the name some viewers use; the accessibility ones hand on to
 * {@link ThemeUtils}, and both view maps are ThemeUtils' shared per-view map.
 */
public final class ViewSupport {

    public static final WeakHashMap<View, Object> weakViewMap = ThemeUtils.viewMap;
    public static final WeakHashMap<View, Object> viewPropertyMap = ThemeUtils.viewMap;

    private ViewSupport() {
    }

    public static void setTooltip(View view, CharSequence text) {
        if (view != null) {
            view.setTooltipText(text);
        }
    }

    public static void setAccessibilityHeading(View view, boolean heading) {
        if (view != null) {
            ThemeUtils.setHeading(view, heading);
        }
    }

    public static void setScreenReaderFocusable(View view, boolean focusable) {
        if (view != null) {
            ThemeUtils.setScreenReaderFocusable(view, focusable);
        }
    }

    /**
     * Dispatches window insets (AndroidX or platform) to a view and its children; other values
     * are ignored.
     */
    public static void dispatchApplyWindowInsets(View view, Object insets) {
        if (view == null) {
            return;
        }
        if (insets instanceof WindowInsetsCompat) {
            androidx.core.view.ViewCompat.dispatchApplyWindowInsets(view, (WindowInsetsCompat) insets);
        } else if (insets instanceof WindowInsets) {
            view.dispatchApplyWindowInsets((WindowInsets) insets);
        }
    }
}
