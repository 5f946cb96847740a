/* The window insets controller (API 30+) of a view's window, or of a given controller, with the view it was taken from. */
package unnamed;

import android.view.View;
import android.view.WindowInsetsController;

public final class InsetsControllerHolder {
    public final byte kind;
    public View view;
    public WindowInsetsController controller;

    public InsetsControllerHolder(byte kind, View view) {
        this.kind = kind;
        this.view = view;
        this.controller = view == null ? null : view.getWindowInsetsController();
    }
}
