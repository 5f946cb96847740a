package unnamed;

import android.content.Context;
import android.util.TypedValue;

/** The app's alert dialog: AndroidX's AlertDialog under the app's own name. */
public class Dialog2 extends androidx.appcompat.app.AlertDialog {
    public Dialog2(Context context) {
        this(context, 0);
    }

    public Dialog2(Context context, int themeResId) {
        super(context, resolveDialogTheme(context, themeResId));
    }

    /** A style id is used as given; 0 (or an attribute) falls back to the theme's alertDialogTheme. */
    public static int resolveDialogTheme(Context context, int themeResId) {
        if (((themeResId >>> 24) & 0xff) >= 1) {
            return themeResId;
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, value, true);
        return value.resourceId;
    }
}
