/*
 * Converts dp sizes to pixels and builds the bold or plain, selectable text labels of the tablet
 * preview pane. Both helpers keep no state and read only the context they are given.
 */
package net.telrario.officereader.ui.tablet;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Small view helpers for the tablet preview pane.
 */
public final class TabletPreviewViews {

    public static int dpToPx(Context context, int dp) {
        // The product is rounded to the nearest pixel, so 10 dp at density 1.5 gives 15 px, and 3
        // dp gives 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static TextView createLabel(Context context, CharSequence text, int textSizeSp, boolean bold) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        label.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        label.setTextIsSelectable(true);
        return label;
    }
}
