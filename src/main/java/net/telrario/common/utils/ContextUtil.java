// Readies a context before a blocking progress dialog: an activity's soft keyboard is closed.
package net.telrario.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ContextUtil {
    private ContextUtil() {
    }

    public static void prepare(Context context) {
        if (!(context instanceof Activity activity) || activity.isFinishing()) return;
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
