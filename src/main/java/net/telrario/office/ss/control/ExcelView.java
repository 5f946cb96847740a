/*
 * Lays out a Spreadsheet filling the view, with a horizontally scrolling bar of one SheetButton
 * per sheet across the bottom. Clicks on a button go to SSControl.handleViewClick, which shows
 * that sheet. markCurrent keeps the focused button in step with the spreadsheet's current sheet.
 * The spreadsheet counts sheets from 1, while the buttons use zero-based indices.
 */
package net.telrario.office.ss.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.office.ss.sheetbar.SheetButton;

/** A workbook on screen: the {@link Spreadsheet} above a bar with one button a sheet. */
public class ExcelView extends FrameLayout {
    private final Spreadsheet spreadsheet;
    private final HorizontalScrollView sheetBar;
    private final LinearLayout buttons;
    private boolean nightMode;

    /**
     * Button i carries sheet index i, so the click handler can read the sheet to show from the
     * button itself.
     */
    public ExcelView(Context context, Workbook workbook, SSControl control) {
        super(context);
        spreadsheet = new Spreadsheet(context, workbook, control);
        sheetBar = new HorizontalScrollView(context);
        sheetBar.setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8));
        buttons = new LinearLayout(context);
        for (int i = 0; i < workbook.getSheetCount(); i++) {
            SheetButton button = new SheetButton(context, workbook.getSheet(i).getSheetName(), i);
            button.setOnClickListener(v -> SSControl.handleViewClick(control, v));
            buttons.addView(button);
        }
        sheetBar.addView(buttons);
        addView(spreadsheet, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(sheetBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // With a single sheet the bar is hidden and takes no space.
        sheetBar.setVisibility(workbook.getSheetCount() > 1 ? VISIBLE : GONE);
        markCurrent();
    }

    public Spreadsheet getSpreadsheet() {
        return spreadsheet;
    }

    /** Shows a sheet by zero-based index and marks its button. */
    public void showSheet(int index) {
        spreadsheet.showSheet(index);
        markCurrent();
    }

    private void markCurrent() {
        for (int i = 0; i < buttons.getChildCount(); i++) {
            SheetButton button = (SheetButton) buttons.getChildAt(i);
            // getCurrentSheetNumber is one-based: when sheet 1 shows, only the button with index 0
            // is focused.
            button.changeFocus(button.getSheetIndex() == spreadsheet.getCurrentSheetNumber() - 1);
        }
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        // The bar and every button switch colours together.
        sheetBar.setBackgroundColor(nightMode ? Color.rgb(0x30, 0x30, 0x30) : Color.rgb(0xE8, 0xE8, 0xE8));
        for (int i = 0; i < buttons.getChildCount(); i++) ((SheetButton) buttons.getChildAt(i)).setNightMode(nightMode);
    }

    public boolean isNightMode() {
        return nightMode;
    }

    /** Lays the sheet bar out again and keeps the current sheet's button in sight. */
    public void requestSheetBarLayout() {
        markCurrent();
        buttons.requestLayout();
        // Same one-based to zero-based shift as markCurrent; a missing child gives null and no
        // scroll.
        View current = buttons.getChildAt(spreadsheet.getCurrentSheetNumber() - 1);
        // Posted so the focus request runs after the new layout; the scroll view then scrolls the
        // focused button into sight.
        if (current != null) sheetBar.post(() -> sheetBar.requestChildFocus(buttons, current));
    }

    public int getBottomBarHeight() {
        // Reports 0 while the bar is hidden, so callers need not check its visibility.
        return sheetBar.getVisibility() == VISIBLE ? sheetBar.getHeight() : 0;
    }

    public void dispose() {
        // The buttons are disposed before the spreadsheet.
        for (int i = 0; i < buttons.getChildCount(); i++) ((SheetButton) buttons.getChildAt(i)).dispose();
        spreadsheet.dispose();
    }
}
