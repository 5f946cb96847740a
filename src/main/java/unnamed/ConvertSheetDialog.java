package unnamed;

import android.content.Context;

/** The bottom sheet that lists the formats a document can be converted to. */
public class ConvertSheetDialog extends DialogHandle {
    public ConvertSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
