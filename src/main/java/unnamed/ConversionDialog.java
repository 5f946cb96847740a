package unnamed;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

// The bottom sheet that reports a finished conversion.
public final class ConversionDialog extends BottomSheetDialog {

    public ConversionDialog(Context context, int theme) {
        super(context, theme);
    }
}
