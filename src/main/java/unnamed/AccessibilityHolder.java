/* Holds a window's insets controller, used to show or hide system bars and the keyboard. */
package unnamed;

import android.view.WindowInsetsController;

public final class AccessibilityHolder {
    public final WindowInsetsController impl;

    public AccessibilityHolder(WindowInsetsController impl) {
        this.impl = impl;
    }
}
