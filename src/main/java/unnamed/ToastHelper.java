// The app's toasts: system toasts from any thread, and a debounced message view laid over an activity's content.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.Reference;

public final class ToastHelper {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    // The next in-activity message (set by DelayedRunnable kind 1, shown by showRunnable).
    public static Reference<Activity> pendingActivity;
    public static String pendingMessage;
    public static long pendingDuration;

    // The message view currently laid over an activity, and how many messages it has shown.
    public static Reference<TextView> shownView;
    public static Reference<Activity> shownActivity;
    public static int showCount;

    public static final MaintenanceTask showRunnable = new MaintenanceTask((byte) 13);
    public static final MaintenanceTask hideTask = new MaintenanceTask((byte) 14);

    private ToastHelper() {
    }

    // Shows a system toast; from a background thread it is posted to the main thread.
    public static void show(Context context, CharSequence text, boolean longDuration) {
        if (context == null || text == null) {
            return;
        }
        Runnable task = () -> Toast.makeText(context, text,
                longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, false);
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getText(resId), false);
        }
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, CharSequence text, boolean longDuration) {
        show(context, text, longDuration);
    }

    public static void showError(Context context, int resId) {
        show(context, resId);
    }

    public static void showErrorToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text, false);
    }

    public static void showMessage(Context context, CharSequence text, boolean longDuration) {
        show(context, text, longDuration);
    }

    public static void showMessageRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showNotice(Context context, int resId) {
        show(context, resId);
    }

    public static void showResId(Context context, int resId) {
        show(context, resId);
    }

    public static void showSuccess(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text, false);
    }

    public static void showText(Context context, CharSequence text, boolean longDuration) {
        show(context, text, longDuration);
    }

    public static void showTextToast(Context context, CharSequence text, boolean longDuration) {
        show(context, text, longDuration);
    }

    // Lays the message over the activity's content; calls within 80 ms show only the last one.
    public static void showActivityToast(Activity activity, int resId) {
        if (activity == null) {
            return;
        }
        handler.post(new DelayedRunnable(activity, activity.getString(resId), (byte) 1));
    }
}
