/* Base of the app's back-press callbacks: AndroidX's OnBackPressedCallback, enabled or not from the start. */
package unnamed;

import androidx.activity.OnBackPressedCallback;

public abstract class BackCallbackBase extends OnBackPressedCallback {
    public BackCallbackBase(boolean enabled) {
        super(enabled);
    }
}
