package unnamed;

import android.content.Context;

/** An alert dialog that a screen keeps open across its own state (forms, bookmarks, actions). */
public class AppDialog extends Dialog2 {
    public AppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
