package net.telrario.officereader.ui;

import android.widget.ImageView;

import net.telrario.officereader.R;

/** The spreadsheet viewers' full-screen button: it offers full screen while the bars show, and leaving it while they are hidden. */
public final class SpreadsheetScreenModeUi {
    private SpreadsheetScreenModeUi() {
    }

    public static void update(ImageView button, boolean chromeVisible) {
        button.setImageResource(R.drawable.ic_excel_fullscreen_24dp);
        button.setSelected(!chromeVisible);
        button.setContentDescription(button.getContext().getString(
                chromeVisible ? R.string.md_edit_read_full_screen : R.string.sheet_exit_full_screen));
    }
}
