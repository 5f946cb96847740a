package unnamed;

import android.content.Context;

// The language picker bottom sheet.
public final class LanguagePickerSheetDialog extends DialogHandle {
    public LanguagePickerSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
