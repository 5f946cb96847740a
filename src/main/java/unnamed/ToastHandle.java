/* Keeps the toast a banner showed, so it can be cancelled later. */
package unnamed;

import android.widget.Toast;

public final class ToastHandle {
    public final Toast toast;

    public ToastHandle(Toast toast) {
        this.toast = toast;
    }
}
