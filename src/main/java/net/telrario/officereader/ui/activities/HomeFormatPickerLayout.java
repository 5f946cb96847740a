/*
 * A LinearLayout whose onMeasure swaps the incoming height spec for an exact one derived from a
 * 480dp target.
 */
package net.telrario.officereader.ui.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** Measures to an exact 480dp height, limited by the parent's height constraint. */
public final class HomeFormatPickerLayout extends LinearLayout {
    public HomeFormatPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = Math.round(480f * getResources().getDisplayMetrics().density);
        // EXACTLY uses the parent's size, AT_MOST the smaller of the two, and UNSPECIFIED 480dp.
        // For example, AT_MOST 700px at density 2 (960px) gives 700.
        int resolvedHeight = View.resolveSize(maxHeight, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(resolvedHeight, MeasureSpec.EXACTLY));
    }
}
