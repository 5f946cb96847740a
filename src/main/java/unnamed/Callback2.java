package unnamed;

import net.telrario.officereader.ui.activities.ViewCodeActivity;

/** Kind 9: the code viewer's own search reports "match current of total" to the search bar. */
public final class Callback2 {
    public final byte kind;
    public final ViewCodeActivity activity;

    public Callback2(byte kind, ViewCodeActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    /** current is one-based; 0 of 0 means no match. */
    public void onResult(int current, int total) {
        if (activity.isFinishing() || activity.isDestroyed() || activity.binding == null) return;
        // The search bar counts from the active match ordinal, which is zero-based.
        activity.binding.appbar.searchview.onFindResultReceived(Math.max(0, current - 1), total, true);
    }
}
