/*
 * Handles the code viewer's bottom buttons once the screen is usable. Kind 0 opens the convert
 * dialog; any other kind shows a menu sheet.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewCodeActivity;

// The code viewer's bottom buttons: kind 0 convert, 1 the "more" sheet (its choice is handled
// when the sheet closes, TaggedWrapper kind 10).
public final class ToolbarButtonListener implements View.OnClickListener {
    public final ViewCodeActivity activity;
    public final byte kind;

    public ToolbarButtonListener(ViewCodeActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (!activity.isScreenUsable()) return;
        if (kind == 0) {
            activity.showConvertDialog();
            return;
        }
        // The tag check keeps a second tap from stacking another sheet while the first is still
        // shown.
        if (activity.getSupportFragmentManager().findFragmentByTag("code_more") != null) return;
        ActionMenuDialog dialog = new ActionMenuDialog(activity, R.style.FileActionsDialogTheme);
        dialog.setMenu(R.menu.view_menu_code_more);
        dialog.setTitle(R.string.md_more);
        dialog.setButtons(activity.getString(R.string.md_more), activity.getString(R.string.lbl_close));
        // Only the properties entry is listed as visible in the sheet.
        dialog.visibleIds = ArrayUtils.intSetOf(new int[]{R.id.menu_properties});
        dialog.menuListener = new TaggedWrapper(activity, (byte) 10);
        // showNow adds the fragment at once, so a tap right after this already finds the
        // "code_more" tag.
        dialog.create().showNow(activity.getSupportFragmentManager(), "code_more");
    }
}
