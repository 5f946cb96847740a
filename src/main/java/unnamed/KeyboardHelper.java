/* Hides the soft keyboard of an activity's window. */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public abstract class KeyboardHelper {
    public static void hide(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the window's decor view still supplies a window token, so the
        // keyboard can be hidden even after focus has left.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null; then nothing is hidden.
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
