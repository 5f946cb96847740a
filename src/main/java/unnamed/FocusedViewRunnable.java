/* Shows the soft keyboard for a focused view once its window is ready. */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class FocusedViewRunnable implements Runnable {
    public final byte kind;
    public final View view;

    public FocusedViewRunnable(View view, byte kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, 0);
        }
    }
}
