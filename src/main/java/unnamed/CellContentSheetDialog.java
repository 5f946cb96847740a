package unnamed;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

// The bottom sheet that shows a spreadsheet cell's full content.
public final class CellContentSheetDialog extends BottomSheetDialog {

    public CellContentSheetDialog(Context context, int theme) {
        super(context, theme);
    }
}
