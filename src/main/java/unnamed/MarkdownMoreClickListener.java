/*
 * Mode 0 opens the convert dialog on click. Any other mode shows the markdown "more" menu as a
 * fragment tagged markdown_more, with its items routed to the activity.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;

public final class MarkdownMoreClickListener implements View.OnClickListener {
    public final byte mode;
    public final ViewMarkDownActivity activity;

    public MarkdownMoreClickListener(ViewMarkDownActivity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                activity.showConvertDialog();
                return;
            default:
                // Clicks are ignored while the activity is not interactive.
                if (!activity.isUiInteractive()) {
                    return;
                }
                // An existing fragment under this tag means the menu is already up, so a repeated
                // click does not stack a second copy.
                if (activity.getSupportFragmentManager().findFragmentByTag("markdown_more") != null) {
                    return;
                }
                ActionMenuDialog dialog = new ActionMenuDialog(activity, R.style.FileActionsDialogTheme);
                dialog.setMenu(R.menu.view_menu_markdown_editor_more);
                dialog.setTitle(R.string.md_more);
                dialog.setLabels(activity.getString(R.string.md_more), activity.getString(R.string.lbl_close));
                // menu_properties is the only id placed in the special-item set.
                dialog.specialItemIds = ArrayUtils.intSetOf(new int[]{R.id.menu_properties});
                dialog.itemClickListener = new TaggedWrapper(activity, (byte) 21);
                dialog.create().showNow(activity.getSupportFragmentManager(), "markdown_more");
                return;
        }
    }
}
