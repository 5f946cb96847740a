/*
 * Shows the PGN viewer's more-actions sheet on a click, with only the properties entry visible.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewPgnActivity;

// The PGN viewer's "more" button: the file actions sheet, whose choice is handled when the sheet
// closes (TaggedWrapper's PGN kind 27).
public final class PgnMoreClickListener implements View.OnClickListener {
    public final ViewPgnActivity activity;

    public PgnMoreClickListener(ViewPgnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until the viewer is ready.
        if (!activity.isViewerReady()) return;
        // A sheet already shown under the "pgn_more" tag blocks a second one, so quick repeated
        // taps cannot stack sheets.
        if (activity.getSupportFragmentManager().findFragmentByTag("pgn_more") != null) return;
        ActionMenuDialog dialog = new ActionMenuDialog(activity, R.style.FileActionsDialogTheme);
        dialog.setMenu(R.menu.view_menu_eml_more);
        dialog.setTitle(R.string.md_more);
        dialog.setButtons(activity.getString(R.string.md_more), activity.getString(R.string.lbl_close));
        dialog.visibleIds = ArrayUtils.intSetOf(new int[]{R.id.menu_properties});
        // The choice is routed through TaggedWrapper kind 27 rather than handled here.
        dialog.menuListener = new TaggedWrapper(activity, (byte) 27);
        dialog.create().showNow(activity.getSupportFragmentManager(), "pgn_more");
    }
}
