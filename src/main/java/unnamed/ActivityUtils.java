package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/** Finds the activity behind a context and tells whether it can still show anything. */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** The activity the context is or wraps; null for an application or service context. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isAlive(Activity activity) {
        return isActivityAlive(activity);
    }

    /**
     * Shows the dialog tied to the activity: onCancel runs when the user cancels it, onDestroy when
     * the activity is destroyed while it shows. Returns the detach action, or null when it could
     * not be shown.
     */
    public static Runnable attachDialog(Activity activity, Dialog dialog, Runnable onCancel, Runnable onDestroy) {
        if (!isActivityAlive(activity)) {
            return null;
        }
        dialog.setOnCancelListener(d -> onCancel.run());
        DefaultLifecycleObserver observer = new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                onDestroy.run();
            }
        };
        LifecycleOwner owner = activity instanceof LifecycleOwner ? (LifecycleOwner) activity : null;
        if (owner != null) {
            owner.getLifecycle().addObserver(observer);
        }
        Runnable detach = () -> {
            if (owner != null) {
                owner.getLifecycle().removeObserver(observer);
            }
        };
        try {
            dialog.show();
        } catch (RuntimeException notShown) {
            detach.run();
            return null;
        }
        return detach;
    }
}
