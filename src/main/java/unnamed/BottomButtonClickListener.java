/*
 * Routes clicks on the MathML viewer's bottom buttons, only while the activity is interactive.
 * Kind 0 opens the convert dialog. Any other kind shows an ActionMenuDialog built from the more
 * menu, whose picks go to a TaggedWrapper of kind 22.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewMathmlActivity;

// The MathML viewer's bottom buttons: kind 0 convert, 1 the "more" sheet.
public final class BottomButtonClickListener implements View.OnClickListener {
    public final ViewMathmlActivity activity;
    public final byte kind;

    public BottomButtonClickListener(ViewMathmlActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (!activity.isInteractive()) return;
        if (kind == 0) {
            activity.showConvertDialog();
            return;
        }
        // The fragment tag blocks a second sheet, such as one from a quick double tap.
        if (activity.getSupportFragmentManager().findFragmentByTag("mathml_more") != null) return;
        ActionMenuDialog dialog = new ActionMenuDialog(activity, R.style.FileActionsDialogTheme);
        dialog.setMenu(R.menu.view_menu_eml_more);
        dialog.setTitle(R.string.md_more);
        dialog.setButtons(activity.getString(R.string.md_more), activity.getString(R.string.lbl_close));
        // Only the properties entry is put in visibleIds.
        dialog.visibleIds = ArrayUtils.intSetOf(new int[]{R.id.menu_properties});
        dialog.menuListener = new TaggedWrapper(activity, (byte) 22);
        // showNow commits at once, so the tag check above already finds this sheet on the next
        // tap.
        dialog.create().showNow(activity.getSupportFragmentManager(), "mathml_more");
    }
}
