package unnamed;

import android.view.View;

// Runs an action once a view has been laid out: at once if it already is, else after its next layout.
public final class LayoutUtils {

    public static void runOnLayout(View view, Runnable action) {
        if (view == null) return;
        if (view.isLaidOut() && !view.isLayoutRequested()) {
            action.run();
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                v.removeOnLayoutChangeListener(this);
                action.run();
            }
        });
    }
}
