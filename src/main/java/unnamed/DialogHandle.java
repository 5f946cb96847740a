package unnamed;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** The app's bottom-sheet dialog: Material's BottomSheetDialog under the app's own name. */
public class DialogHandle extends BottomSheetDialog {
    public DialogHandle(Context context) {
        super(context);
    }

    public DialogHandle(Context context, int themeResId) {
        super(context, themeResId);
    }
}
