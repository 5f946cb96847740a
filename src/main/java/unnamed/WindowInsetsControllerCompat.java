/*
 * Controls system bar appearance, visibility and behavior either through a Window's decor-view
 * system UI flags or through a WindowInsetsController. If the Window constructor was used, the
 * light-bar getters and setters and enableStickyImmersive read and write the decor-view flags.
 * With only a controller, they use system bar appearance and behavior instead. hide and show
 * handle type 8 through the holder in behavior.value and always pass the remaining types to the
 * controller. hasSystemUiFlags and clearSystemUiFlags are the helpers shared by these methods.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public class WindowInsetsControllerCompat extends WindowInsetsControllerBase {
    public final TaggedHolder behavior;
    public final WindowInsetsController insetsController;
    /**
     * Null when the object is built from a controller alone; a non-null value selects the
     * decor-view flag path in the appearance methods.
     */
    public Window window;

    public WindowInsetsControllerCompat(WindowInsetsController controller, final TaggedHolder behavior) {
        insetsController = controller;
        this.behavior = behavior;
    }

    public WindowInsetsControllerCompat(Window window, TaggedHolder behavior) {
        // window is assigned after the delegated constructor, so it is set only when this
        // constructor is used.
        this(window.getInsetsController(), behavior);

        this.window = window;
    }

    // Type 8 is the IME; it goes through the keyboard holder instead of the controller
    @Override
    public final void hide(int types) {
        if ((types & 8) != 0) {
            TaggedValueHolder holder = (TaggedValueHolder)behavior.value;
            holder.hideKeyboard();
        }

        // Type 8 is masked out, so the controller never receives it; for example, types 9 hides
        // the keyboard and then calls hide(1).
        insetsController.hide(types & ~8);
    }

    @Override
    public boolean isLightNavigationBars() {
        return hasSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    @Override
    public boolean isLightStatusBars() {
        return hasSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        // Uses the same navigation-bar bits that isLightNavigationBars reads.
        if (window != null) {
            // Setting ORs the light flag into the current visibility, which keeps the other flags;
            // clearing goes through clearSystemUiFlags.
            if (light) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                clearSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        } else {
            WindowInsetsController controller = insetsController;
            if (light) {
                controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            } else {
                WindowInsetsHelper2.setSystemBarsAppearance(controller, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            }
        }
    }

    @Override
    public void setLightStatusBars(boolean light) {
        // Uses the same status-bar bits that isLightStatusBars reads.
        if (window != null) {
            if (light) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                clearSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            WindowInsetsController controller = insetsController;
            if (light) {
                // Passing the flag as both the appearance and the mask sets just that bit and
                // leaves the other appearance bits unchanged.
                controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            } else {
                WindowInsetsHelper2.setSystemBarsAppearance(controller, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        }
    }

    @Override
    public void enableStickyImmersive() {
        final Window currentWindow = window;
        if (currentWindow != null) {
            currentWindow.getDecorView().setTag(356039078, 2);
            // SYSTEM_UI_FLAG_IMMERSIVE is cleared so it is not combined with
            // SYSTEM_UI_FLAG_IMMERSIVE_STICKY, which is set next.
            this.clearSystemUiFlags(View.SYSTEM_UI_FLAG_IMMERSIVE);
            final View decorView = currentWindow.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            // Without a window, the controller's show-transient-bars-by-swipe behavior takes the
            // place of the sticky immersive flag.
            insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    @Override
    public final void show(int types) {
        if ((types & 8) != 0) {
            TaggedValueHolder holder = (TaggedValueHolder)behavior.value;
            holder.focusView();
        }

        // -9 equals ~8, so only type 8 is dropped before the controller call.
        insetsController.show(types & -9);
    }

    /**
     * Returns false when none of the given bits are set on the source in use; with the single-bit
     * flags the getters pass, true means that bit is set.
     */
    public final boolean hasSystemUiFlags(int visibilityFlags, int appearanceFlags) {
        Window currentWindow = window;
        if (currentWindow != null) {
            if ((currentWindow.getDecorView().getSystemUiVisibility() & visibilityFlags) == 0) {
                return false;
            }
        } else {
            WindowInsetsController controller = insetsController;
            WindowInsetsHelper2.clearSystemBarsAppearance(controller);
            if ((insetsController.getSystemBarsAppearance() & appearanceFlags) == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Needs a non-null window, and every caller here calls it only on the window path. It clears
     * only the given bits; for example, visibility 0x2010 with flags 0x10 becomes 0x2000.
     */
    public final void clearSystemUiFlags(int flags) {
        final Window currentWindow = window;
        View decorView = currentWindow.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flags);
    }
}
