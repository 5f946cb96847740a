package unnamed;

import android.view.WindowInsetsController;

// Hides window inset types (for example the keyboard, 8 = ime) through a view's insets controller.
public final class ViewZoomController {
    public final WindowInsetsController controller;

    public ViewZoomController(WindowInsetsController controller) {
        this.controller = controller;
    }

    public void setState(int types) {
        controller.hide(types);
    }
}
