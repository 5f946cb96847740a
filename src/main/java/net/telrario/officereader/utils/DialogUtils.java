package net.telrario.officereader.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import unnamed.ErrorLogger;

/** Shows and dismisses dialogs without failing when their activity is already going away. */
public final class DialogUtils {
    private DialogUtils() {
    }

    public static void showGuarded(Dialog dialog) {
        tryShowGuarded(dialog);
    }

    /** Shows the dialog if its activity is alive; returns whether it is now showing. */
    public static boolean tryShowGuarded(Dialog dialog) {
        if (dialog == null) {
            return false;
        }
        Activity activity = findActivity(dialog.getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return false;
        }
        try {
            dialog.show();
            DialogTouchGuard.install(dialog);
            return dialog.isShowing();
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    /** Dismisses a showing dialog; a null dialog or a detached window is ignored. */
    public static void dismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
