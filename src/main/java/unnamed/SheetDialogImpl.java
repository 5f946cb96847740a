// The action sheet's dialog: a bottom sheet whose container takes the sheet's surface colour once shown.
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

public final class SheetDialogImpl extends DialogHandle {
    public final int surfaceColor;

    public SheetDialogImpl(Context context, int theme, int surfaceColor) {
        super(context, theme);
        this.surfaceColor = surfaceColor;
    }

    @Override
    public void onStart() {
        super.onStart();
        View sheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) sheet.setBackgroundTintList(ColorStateList.valueOf(surfaceColor));
    }
}
