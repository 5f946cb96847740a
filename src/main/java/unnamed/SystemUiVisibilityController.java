package unnamed;

import android.view.View;
import android.view.Window;

public final class SystemUiVisibilityController extends WindowInsetsControllerBase {
    public final Window window;
    public final TaggedHolder flagHandler;

    public SystemUiVisibilityController(Window window, TaggedHolder systemUIHelper) {
        this.window = window;
        this.flagHandler = systemUIHelper;
    }

    @Override // unnamed.WindowInsetsControllerBase
    public final void hide(int types) {
        for (int type = 1; type <= 512; type <<= 1) {
            if ((types & type) != 0) {
                if (type != 1) {
                    if (type == 2) {
                        addVisibilityFlags(2);
                    } else if (type == 8) {
                        ((TaggedValueHolder) this.flagHandler.value).hideKeyboard();
                    }
                } else {
                    addVisibilityFlags(4);
                }
            }
        }
    }

    @Override // unnamed.WindowInsetsControllerBase
    public final boolean isLightNavigationBars() {
        return (this.window.getDecorView().getSystemUiVisibility() & 16) != 0;
    }

    @Override // unnamed.WindowInsetsControllerBase
    public final boolean isLightStatusBars() {
        return (this.window.getDecorView().getSystemUiVisibility() & 8192) != 0;
    }

    @Override // unnamed.WindowInsetsControllerBase
    public final void setLightNavigationBars(boolean z) {
        if (z) {
            Window window = this.window;
            window.clearFlags(134217728);
            window.addFlags(Integer.MIN_VALUE);
            addVisibilityFlags(16);
            return;
        }
        removeVisibilityFlags(16);
    }

    @Override // unnamed.WindowInsetsControllerBase
    public final void setLightStatusBars(boolean z) {
        if (z) {
            Window window = this.window;
            window.clearFlags(67108864);
            window.addFlags(Integer.MIN_VALUE);
            addVisibilityFlags(8192);
            return;
        }
        removeVisibilityFlags(8192);
    }

    @Override // unnamed.WindowInsetsControllerBase
    public final void enableStickyImmersive() {
        this.window.getDecorView().setTag(356039078, 2);
        removeVisibilityFlags(2048);
        addVisibilityFlags(4096);
    }

    @Override // unnamed.WindowInsetsControllerBase
    public final void show(int types) {
        for (int type = 1; type <= 512; type <<= 1) {
            if ((types & type) != 0) {
                if (type != 1) {
                    if (type == 2) {
                        removeVisibilityFlags(2);
                    } else if (type == 8) {
                        ((TaggedValueHolder) this.flagHandler.value).focusView();
                    }
                } else {
                    removeVisibilityFlags(4);
                    this.window.clearFlags(1024);
                }
            }
        }
    }

    public final void addVisibilityFlags(int i) {
        View decorView = this.window.getDecorView();
        decorView.setSystemUiVisibility(i | decorView.getSystemUiVisibility());
    }

    public final void removeVisibilityFlags(int i) {
        View decorView = this.window.getDecorView();
        decorView.setSystemUiVisibility((~i) & decorView.getSystemUiVisibility());
    }
}
