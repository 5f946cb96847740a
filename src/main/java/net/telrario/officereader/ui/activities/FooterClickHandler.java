package net.telrario.officereader.ui.activities;

import android.view.MenuItem;
import android.view.View;

import net.telrario.officereader.R;

import unnamed.ActionMenuDialog;
import unnamed.MenuHost;
import unnamed.SheetListener;

/** The text viewer's footer: 0 convert, 1 the "more" action sheet (its items go to handleMenuAction). */
public final class FooterClickHandler implements View.OnClickListener, SheetListener {
    public final ViewTextActivity activity;
    public final byte kind;

    public FooterClickHandler(ViewTextActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        ViewTextActivity a = activity;
        if (kind == 0) {
            a.showConvertDialog();
            return;
        }
        if (!a.isInteractive() || a.getSupportFragmentManager().findFragmentByTag("text_more") != null) {
            return;
        }
        ActionMenuDialog dialog = new ActionMenuDialog(a, R.style.FileActionsDialogTheme);
        dialog.setMenu(R.menu.view_menu_text_more);
        dialog.setTitle(R.string.md_more);
        dialog.setButtons(a.getString(R.string.md_more), a.getString(R.string.lbl_close));
        dialog.menuListener = this;
        dialog.create().showNow(a.getSupportFragmentManager(), "text_more");
    }

    @Override
    public void onSheetShown(MenuHost sheet, Object tag) {
    }

    @Override
    public void onSheetItemSelected(MenuHost sheet, MenuItem item, Object tag) {
        activity.handleMenuAction(item.getItemId());
    }

    @Override
    public void onSheetDismissed(MenuHost sheet, Object tag, int reason) {
    }
}
