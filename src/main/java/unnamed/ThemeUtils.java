// Accessibility and window helpers for views (AndroidX ViewCompat's) and the app's night-mode switch.
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsetsController;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import java.util.WeakHashMap;

public final class ThemeUtils {
    /**
     * Keyed weakly by view, so an entry does not by itself keep its view alive and may be cleared
     * once the view is otherwise unreachable.
     */
    public static final WeakHashMap<View, Object> viewMap = new WeakHashMap<>();

    private ThemeUtils() {
    }

    /**
     * Same ViewCompat call as the three title helpers below; a pane title lets accessibility
     * services announce the view as a pane when it appears or changes.
     */
    public static void setPaneTitle(View view, CharSequence title) {
        ViewCompat.setAccessibilityPaneTitle(view, title);
    }

    public static void setAccessibilityPaneTitle(View view, CharSequence title) {
        ViewCompat.setAccessibilityPaneTitle(view, title);
    }

    public static void setDialogTitle(View view, CharSequence title) {
        ViewCompat.setAccessibilityPaneTitle(view, title);
    }

    public static void applyTitle(View view, CharSequence title) {
        ViewCompat.setAccessibilityPaneTitle(view, title);
    }

    /**
     * Marks the view as a heading, so screen readers can jump between headings.
     */
    public static void setHeading(View view, boolean heading) {
        ViewCompat.setAccessibilityHeading(view, heading);
    }

    public static void setScreenReaderFocusable(View view, boolean focusable) {
        ViewCompat.setScreenReaderFocusable(view, focusable);
    }

    // A value view is read out as one unit together with its label.
    public static void setValueAccessible(View view, boolean accessible) {
        ViewCompat.setScreenReaderFocusable(view, accessible);
    }

    public static void setStateDescription(View view, CharSequence description) {
        ViewCompat.setStateDescription(view, description);
    }

    public static void setAccessibilityDelegate(View view, AccessibilityDelegateCompat delegate) {
        ViewCompat.setAccessibilityDelegate(view, delegate);
    }

    // The window's insets controller for showing or hiding the keyboard and bars (API 30+), else null.
    public static AccessibilityHolder getInsetsController(View view) {
        // Null below API 30 or for a null view, and a holder is built only around a non-null
        // controller, so callers must check for null.
        WindowInsetsController controller = insetsController(view);
        return controller == null ? null : new AccessibilityHolder(controller);
    }

    public static ViewZoomController findController(View view) {
        WindowInsetsController controller = insetsController(view);
        // Same lookup as getInsetsController, wrapped in a ViewZoomController instead; null under
        // the same conditions.
        return controller == null ? null : new ViewZoomController(controller);
    }

    private static WindowInsetsController insetsController(View view) {
        // The SDK check comes before the call because View.getWindowInsetsController exists only
        // from API 30.
        return view != null && Build.VERSION.SDK_INT >= 30 ? view.getWindowInsetsController() : null;
    }

    // 0 light, 1 dark, 2 follow the system (OptionService's theme values).
    public static void applyTheme(int theme) {
        // Any value other than 0 or 1, for example 5 or -1, falls through to following the system.
        // setDefaultNightMode applies to the whole app and can recreate running AppCompat
        // activities.
        AppCompatDelegate.setDefaultNightMode(theme == 0 ? AppCompatDelegate.MODE_NIGHT_NO
                : theme == 1 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
