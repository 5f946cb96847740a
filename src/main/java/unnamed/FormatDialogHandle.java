package unnamed;

import android.content.Context;

/** A bottom sheet that offers formats or pages to pick from. */
public class FormatDialogHandle extends DialogHandle {
    public FormatDialogHandle(Context context, int themeResId) {
        super(context, themeResId);
    }
}
