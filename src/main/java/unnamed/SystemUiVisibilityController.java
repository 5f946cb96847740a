/*
 * Controls the system bars through the decor view's legacy system UI visibility flags and the
 * window's flags, and passes keyboard requests to the object inside flagHandler. hide and show
 * test the type bits from 1 to 512 but act on only three: bit 1 for the status bar, bit 2 for
 * navigation and bit 8 for the keyboard; other bits are ignored. Each flag change reads the decor
 * view's current visibility and writes it back changed, so flags already set elsewhere are kept.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class SystemUiVisibilityController extends WindowInsetsControllerBase {
    public final Window window;
    public final TaggedHolder flagHandler;

    public SystemUiVisibilityController(Window window, TaggedHolder systemUIHelper) {
        this.window = window;
        this.flagHandler = systemUIHelper;
    }

    @Override // unnamed.WindowInsetsControllerBase
    public final void hide(int types) {
        // Bits are tested one at a time, so a mask of 3 hides both the status bar and the
        // navigation bar.
        for (int type = 1; type <= 512; type <<= 1) {
            if ((types & type) != 0) {
                if (type != 1) {
                    if (type == 2) {
                        addVisibilityFlags(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    } else if (type == 8) {
                        ((TaggedValueHolder) this.flagHandler.value).hideKeyboard();
                    }
                } else {
                    addVisibilityFlags(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        }
    }

    @Override // unnamed.WindowInsetsControllerBase
    public final boolean isLightNavigationBars() {
        return (this.window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0;
    }

    @Override // unnamed.WindowInsetsControllerBase
    public final boolean isLightStatusBars() {
        return (this.window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    @Override // unnamed.WindowInsetsControllerBase
    public final void setLightNavigationBars(boolean light) {
        // The light flag takes effect only when the window draws its own bar backgrounds and the
        // bar is not translucent, so both window flags are set first.
        if (light) {
            Window window = this.window;
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            addVisibilityFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            return;
        }
        // Turning light off only drops the visibility flag; the window flags set earlier stay as
        // they are.
        removeVisibilityFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    @Override // unnamed.WindowInsetsControllerBase
    public final void setLightStatusBars(boolean light) {
        if (light) {
            Window window = this.window;
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            addVisibilityFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return;
        }
        removeVisibilityFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override // unnamed.WindowInsetsControllerBase
    public final void enableStickyImmersive() {
        // Stores 2 under this tag key on the decor view, then swaps the two immersive modes so
        // only the sticky one remains.
        this.window.getDecorView().setTag(356039078, 2);
        removeVisibilityFlags(View.SYSTEM_UI_FLAG_IMMERSIVE);
        addVisibilityFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override // unnamed.WindowInsetsControllerBase
    public final void show(int types) {
        for (int type = 1; type <= 512; type <<= 1) {
            if ((types & type) != 0) {
                if (type != 1) {
                    if (type == 2) {
                        removeVisibilityFlags(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    } else if (type == 8) {
                        ((TaggedValueHolder) this.flagHandler.value).focusView();
                    }
                } else {
                    // Unlike hide, showing the status bar also clears the window's own fullscreen
                    // flag, which would otherwise keep the bar hidden.
                    removeVisibilityFlags(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    this.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
    }

    public final void addVisibilityFlags(int flags) {
        View decorView = this.window.getDecorView();
        // For example, current flags 0x4 with 0x2 added become 0x6.
        decorView.setSystemUiVisibility(flags | decorView.getSystemUiVisibility());
    }

    public final void removeVisibilityFlags(int flags) {
        View decorView = this.window.getDecorView();
        // Clears only the given bits: current flags 0x6 with 0x2 removed become 0x4.
        decorView.setSystemUiVisibility((~flags) & decorView.getSystemUiVisibility());
    }
}
