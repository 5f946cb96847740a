/*
 * Handles the text viewer's two footer buttons. Convert is delegated straight to the activity with
 * no readiness check here. The more sheet requires an interactive activity and no sheet already
 * open under the text_more tag.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.R;

import unnamed.ActionMenuDialog;
import unnamed.TextSheetListener;

/** The text viewer's footer: 0 convert, 1 the "more" action sheet (its TextSheetListener hands the chosen item to handleMenuAction). */
public final class FooterClickHandler implements View.OnClickListener {
    public final ViewTextActivity activity;
    public final byte kind;

    public FooterClickHandler(ViewTextActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        ViewTextActivity a = activity;
        // Zero means convert, and every other kind opens the more sheet.
        if (kind == 0) {
            a.showConvertDialog();
            return;
        }
        // The tag lookup stops repeated taps from opening a second sheet, because showNow below
        // registers the same tag at once.
        if (!a.isInteractive() || a.getSupportFragmentManager().findFragmentByTag("text_more") != null) {
            return;
        }
        ActionMenuDialog dialog = new ActionMenuDialog(a, R.style.FileActionsDialogTheme);
        dialog.setMenu(R.menu.view_menu_text_more);
        dialog.setTitle(R.string.md_more);
        dialog.setButtons(a.getString(R.string.md_more), a.getString(R.string.lbl_close));
        dialog.menuListener = new TextSheetListener(a);
        dialog.create().showNow(a.getSupportFragmentManager(), "text_more");
    }
}
