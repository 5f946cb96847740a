package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

// Small activity helpers for the search screen.
public final class ActivityChecks {
    // Hides the soft keyboard from whatever view has focus.
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
