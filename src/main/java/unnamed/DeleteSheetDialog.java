package unnamed;

import android.content.Context;

// The bottom sheet that hosts DeleteFileDialog's confirmation.
public final class DeleteSheetDialog extends DialogHandle {
    public DeleteSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
