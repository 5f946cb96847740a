/*
 * Shows one spreadsheet sheet as a tab: a horizontal layout holding a single-line label whose
 * width comes from the measured name, and whose background and text color switch between an active
 * look, a light inactive look and a night inactive look. The constructor builds the label and
 * starts it inactive. Later calls to changeFocus and setNightMode each store one flag and then
 * re-apply the look through updateAppearance. After dispose drops the label, those calls only
 * update the flags.
 */
package net.telrario.office.ss.sheetbar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telrario.officereader.R;

import unnamed.AdFormatUtils;
import unnamed.StringUtils2;

public class SheetButton extends LinearLayout {
    private static final int FONT_SIZE = 15;
    private final int sheetIndex;
    private TextView textView;
    private boolean active;
    private boolean documentNightMode;

    public SheetButton(Context context, String name, int sheetNumber) {
        super(context);
        super.setOrientation(HORIZONTAL);
        this.sheetIndex = sheetNumber;
        init(context, name);
    }

    private void init(Context context, String name) {
        // An empty name becomes " - " so the tab still has visible text and a nonzero measured
        // width.
        if (StringUtils2.isEmpty(name)) {
            name = " - ";
        }
        final int verticalPadding = (int) AdFormatUtils.dpToPx(context, 2.0F);
        final int horizontalPadding = (int) AdFormatUtils.dpToPx(context, 6.0F);
        textView = new TextView(context);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        textView.setBackgroundResource(R.color.colorExcelTab);
        textView.setText(name);
        textView.setTextSize(FONT_SIZE);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        textView.setSingleLine(true);

        // Widths here are in pixels, and the 16 below is raw pixels, not dp. At density 1 (padding
        // 6, minimum 72): text 70 gives 82, which is at least 72, so 94; text 50 gives 62, short
        // by 10, so 78; text 30 gives 42, short by 30, so 72.
        int minWidth = (int) AdFormatUtils.dpToPx(context, 72.0F);
        int textWidth = (int) textView.getPaint().measureText(name);
        int width = textWidth + (horizontalPadding * 2);
        if (width >= minWidth) {
            width += horizontalPadding * 2;
        } else if (minWidth - width < 16) {
            width = minWidth + horizontalPadding;
        } else {
            width = minWidth;
        }

        // Sets the inactive background and color, replacing the plain background and black text
        // set above.
        changeFocus(false);
        addView(textView, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
    }

    private boolean isSystemNightMode() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private void updateAppearance() {
        // After dispose the label is null, so changes to the flags no longer reach the screen.
        if (textView == null) return;
        if (active) {
            textView.setBackgroundResource(R.drawable.excel_tab_rounded_background);
            textView.setTextColor(getContext().getColor(R.color.white));
        } else {
            // An inactive tab uses the night look if either the document's own night flag or the
            // system night setting is on.
            boolean nightMode = documentNightMode || isSystemNightMode();
            textView.setBackgroundResource(nightMode
                    ? R.drawable.excel_tab_rounded_background_unselect_night
                    : R.drawable.excel_tab_rounded_background_unselect);
            textView.setTextColor(nightMode
                    ? getContext().getColor(R.color.colorExcelTabNightText)
                    : Color.BLACK);
        }
    }

    public void changeFocus(boolean active) {
        this.active = active;
        updateAppearance();
    }

    public void dispose() {
        textView = null;
    }

    public int getSheetIndex() {
        return this.sheetIndex;
    }

    public void setNightMode(boolean nightMode) {
        this.documentNightMode = nightMode;
        updateAppearance();
    }
}
