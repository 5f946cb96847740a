/*
 * Opens the EML viewer's "more" action sheet from a footer tap and passes the picked item back to
 * the activity. The same instance is both the click handler and the sheet's menuListener, so it
 * opens the sheet and also receives the choice. Of the sheet callbacks, only a selection does
 * anything.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;

/** The EML viewer's "more" footer button (kind 1): an action sheet of its more-menu, items handled by handleActionMenuId. */
public final class FooterButtonListener implements View.OnClickListener, SheetListener {
    public final Object activity;
    public final byte kind;

    public FooterButtonListener(Object activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        ViewEmailEmlActivity a = (ViewEmailEmlActivity) activity;
        // A tap is ignored while the activity is not interactive, or while a sheet tagged
        // "eml_more" is still attached, so repeated taps never stack a second sheet.
        if (!a.isActivityInteractive() || a.getSupportFragmentManager().findFragmentByTag("eml_more") != null) {
            return;
        }
        ActionMenuDialog dialog = new ActionMenuDialog(a, R.style.FileActionsDialogTheme);
        dialog.setMenu(R.menu.view_menu_eml_more);
        dialog.setTitle(R.string.md_more);
        dialog.setButtons(a.getString(R.string.md_more), a.getString(R.string.lbl_close));
        dialog.menuListener = this;
        // The sheet is added under the same "eml_more" tag that the guard above looks up.
        dialog.create().showNow(a.getSupportFragmentManager(), "eml_more");
    }

    @Override
    public void onSheetShown(MenuHost sheet, Object tag) {
    }

    @Override
    public void onSheetItemSelected(MenuHost sheet, MenuItem item, Object tag) {
        ((ViewEmailEmlActivity) activity).handleActionMenuId(item.getItemId());
    }

    @Override
    public void onSheetDismissed(MenuHost sheet, Object tag, int reason) {
    }
}
