package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

// A message bar with one action at the bottom of an activity's content (a Material snackbar that
// stays until it is acted on).
public final class ActionView {
    public final Snackbar snackbar;
    public final ViewGroup view;

    public ActionView(Activity activity) {
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), "", Snackbar.LENGTH_INDEFINITE);
        view = (ViewGroup) snackbar.getView();
    }

    public void setAction(CharSequence text, View.OnClickListener listener) {
        snackbar.setAction(text, listener);
    }

    public void show() {
        snackbar.show();
    }
}
