package unnamed;

import android.content.Context;

// The sort options bottom sheet.
public final class SortSheetDialog extends DialogHandle {
    public SortSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
