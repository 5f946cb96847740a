// Short error messages as a snackbar under the given view of a viewer.
package unnamed;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarUtils {
    private SnackbarUtils() {
    }

    public static void show(View view, Context context, int resId) {
        if (view == null || context == null) {
            return;
        }
        Snackbar.make(view, context.getText(resId), Snackbar.LENGTH_LONG).show();
    }

    public static void showMessage(View view, Context context, int resId) {
        show(view, context, resId);
    }
}
