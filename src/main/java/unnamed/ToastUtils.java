// Short messages shown in a text view over the activity's content (a system toast where there is none).
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Each message reuses one TextView per activity content root. It is found through a weak reference
 * and replaced when it is gone or attached elsewhere. Each message schedules its own removal task
 * on the main handler.
 */
public final class ToastUtils {
    /**
     * Bound to the main looper, so the posted display calls and the delayed ViewTask removals all
     * run on the UI thread, where views may be touched.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The shown view, its text, and the token of the latest message (ViewTask kind 7 removes a stale view).
    public static Reference<TextView> textViewRef;
    public static String currentMessage;
    /**
     * Raised by one for every displayed message before it is handed to that message's ViewTask, so
     * the latest message always holds the highest token.
     */
    public static int currentToken;

    private ToastUtils() {
    }

    /**
     * A null context or message shows nothing. Off the main thread the same arguments are captured
     * in a lambda and posted, so callers may use this from any thread.
     */
    public static void show(Context context, CharSequence message, boolean longDuration, boolean error) {
        if (context == null || message == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            display(context, message, longDuration, error);
        } else {
            mainHandler.post(() -> display(context, message, longDuration, error));
        }
    }

    /**
     * A system Toast is used instead when the context is not an Activity, when the activity is
     * finishing, or when its content view is not a ViewGroup.
     */
    private static void display(Context context, CharSequence message, boolean longDuration, boolean error) {
        Activity activity = context instanceof Activity ? (Activity) context : null;
        View content = activity == null || activity.isFinishing() ? null : activity.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            return;
        }
        ViewGroup root = (ViewGroup) content;
        TextView view = textViewRef != null ? textViewRef.get() : null;
        // A live view attached to a different root, such as another activity's, is detached and
        // replaced by a new view built with this context.
        if (view == null || view.getParent() != root) {
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Sizes are given in dp and converted with the screen density. At density 2.0 the 18
            // dp side padding becomes 36 px and the 96 dp bottom margin becomes 192 px.
            float density = context.getResources().getDisplayMetrics().density;
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setPadding((int) (18 * density), (int) (10 * density), (int) (18 * density), (int) (10 * density));
            // A polite live region lets accessibility services announce each new text without
            // interrupting.
            view.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = (int) (96 * density);
            root.addView(view, lp);
            // The weak reference lets the view, and with it the activity, be collected even though
            // the field is static. A cleared reference just leads to a new view next time.
            textViewRef = new WeakReference<>(view);
        }
        // The background is rebuilt for every message because the error flag can change between
        // two messages shown in the same view.
        GradientDrawable background = new GradientDrawable();
        background.setColor(error ? 0xE6B3261E : 0xE6323232);
        background.setCornerRadius(24 * context.getResources().getDisplayMetrics().density);
        view.setBackground(background);
        currentMessage = message.toString();
        view.setText(message);
        // A long message is removed after 3500 ms and a short one after 2000 ms. Tasks from
        // earlier messages still run, but they carry older tokens.
        mainHandler.postDelayed(new ViewTask(view, ++currentToken), longDuration ? 3500 : 2000);
    }

    /**
     * A null context yields null text, which show then ignores.
     */
    private static CharSequence text(Context context, int resId) {
        return context == null ? null : context.getText(resId);
    }

    /**
     * The overloads below only choose the two flags. Only showError, showErrorToast and error set
     * the error colour; warn and showWarning are long but not errors.
     */
    public static void show(Context context, int resId) {
        show(context, text(context, resId), false, false);
    }

    public static void show(Context context, CharSequence message) {
        show(context, message, false, false);
    }

    public static void show(Context context, CharSequence message, boolean longDuration) {
        show(context, message, longDuration, false);
    }

    public static void showShort(Context context, int resId) {
        show(context, text(context, resId), false, false);
    }

    public static void showLong(Context context, int resId) {
        show(context, text(context, resId), true, false);
    }

    public static void showLongToast(Context context, int resId) {
        show(context, text(context, resId), true, false);
    }

    public static void showMessage(Context context, int resId) {
        show(context, text(context, resId), false, false);
    }

    public static void showMessage(Context context, CharSequence message) {
        show(context, message, false, false);
    }

    public static void showMessage(Context context, CharSequence message, boolean longDuration) {
        show(context, message, longDuration, false);
    }

    public static void showText(Context context, CharSequence message, boolean longDuration) {
        show(context, message, longDuration, false);
    }

    public static void showNotice(Context context, CharSequence message, boolean longDuration) {
        show(context, message, longDuration, false);
    }

    public static void showToast(Context context, int resId) {
        show(context, text(context, resId), false, false);
    }

    public static void showToast(Context context, CharSequence message, boolean longDuration) {
        show(context, message, longDuration, false);
    }

    public static void showWarning(Context context, int resId) {
        show(context, text(context, resId), true, false);
    }

    public static void warn(Context context, int resId) {
        show(context, text(context, resId), true, false);
    }

    public static void warn(Context context, CharSequence message) {
        show(context, message, true, false);
    }

    public static void showError(Context context, int resId) {
        show(context, text(context, resId), true, true);
    }

    public static void showError(Context context, CharSequence message) {
        show(context, message, true, true);
    }

    public static void showErrorToast(Context context, int resId) {
        show(context, text(context, resId), true, true);
    }

    public static void error(Context context, int resId) {
        show(context, text(context, resId), true, true);
    }
}
