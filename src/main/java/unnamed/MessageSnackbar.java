/*
 * Wraps one Material Snackbar and captures its context and root view at construction so callers
 * can style the bar. Anchoring, the action, showing and dismissal are forwarded straight to it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

// A Material Snackbar with its context and layout at hand.
public final class MessageSnackbar {
    public final Snackbar snackbar;
    public final Context context;
    public final ViewGroup view;

    private MessageSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
        this.context = snackbar.getContext();
        this.view = (ViewGroup) snackbar.getView();
    }

    /**
     * This is the only way to build one, since the constructor is private.
     */
    public static MessageSnackbar make(View anchor, CharSequence message, int duration) {
        return new MessageSnackbar(Snackbar.make(anchor, message, duration));
    }

    public void setAnchorView(View anchor) {
        snackbar.setAnchorView(anchor);
    }

    public void setAction(CharSequence text, View.OnClickListener listener) {
        snackbar.setAction(text, listener);
    }

    public void show() {
        snackbar.show();
    }

    /** event: a Snackbar.Callback DISMISS_EVENT_* value (3 = manual). */
    public void dismiss(int event) {
        // The event is not passed on; every call dismisses the bar the same way.
        snackbar.dismiss();
    }
}
