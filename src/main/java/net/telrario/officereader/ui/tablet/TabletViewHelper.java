/*
 * Static helpers for building tablet views in code: converting dp to pixels with the display
 * density, and creating a sans-serif label in the primary text color.
 */
package net.telrario.officereader.ui.tablet;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.telrario.officereader.R;

import unnamed.SizeMath;

public abstract class TabletViewHelper {
    public static int dpToPx(Context context, int dp) {
        return SizeMath.scale(dp, context.getResources().getDisplayMetrics().density, 1);
    }

    /**
     * sizeSp is applied through setTextSize's default scaled-pixel unit, and bold selects only the
     * typeface style.
     */
    @NonNull
    public static TextView createLabel(@NonNull Context context, @NonNull String text, int sizeSp, boolean bold) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(sizeSp);
        label.setTypeface(android.graphics.Typeface.create("sans-serif", bold ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL));
        label.setTextColor(context.getColor(R.color.textColorPrimary));
        return label;
    }
}
