/*
 * Each instance handles both the button click and the sheet it opens. Any kind other than 0 builds
 * an ActionMenuDialog with itself as menuListener, so the chosen item comes back to
 * onSheetItemSelected. The tag "msg_more" is used both to show the sheet and to look it up.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;

/** The MSG viewer's footer buttons: 0 convert, 1 the "more" action sheet (its items go to handleMenuItemAction). */
public final class ViewerButtonClickListener implements View.OnClickListener, SheetListener {
    public final ViewEmailMsgActivity activity;
    public final byte kind;

    public ViewerButtonClickListener(ViewEmailMsgActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        ViewEmailMsgActivity a = activity;
        if (kind == 0) {
            a.showConvertFormatDialog();
            return;
        }
        // Nothing opens before the viewer is ready, and a sheet already attached under "msg_more"
        // blocks a second copy.
        if (!a.isViewerReady() || a.getSupportFragmentManager().findFragmentByTag("msg_more") != null) {
            return;
        }
        ActionMenuDialog dialog = new ActionMenuDialog(a, R.style.FileActionsDialogTheme);
        dialog.setMenu(R.menu.view_menu_eml_more);
        dialog.setTitle(R.string.md_more);
        dialog.setButtons(a.getString(R.string.md_more), a.getString(R.string.lbl_close));
        dialog.menuListener = this;
        // showNow commits the fragment at once, so the tag lookup above finds it on the very next
        // tap.
        dialog.create().showNow(a.getSupportFragmentManager(), "msg_more");
    }

    @Override
    public void onSheetShown(MenuHost sheet, Object tag) {
    }

    @Override
    public void onSheetItemSelected(MenuHost sheet, MenuItem item, Object tag) {
        activity.handleMenuItemAction(item.getItemId());
    }

    @Override
    public void onSheetDismissed(MenuHost sheet, Object tag, int reason) {
    }
}
