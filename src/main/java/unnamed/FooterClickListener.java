/*
 * One listener class serves both RTF footer buttons, and its kind picks the action. Nothing runs
 * until the viewer reports it is ready.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewRtfActivity;

// The RTF viewer's bottom buttons: kind 0 convert, 1 the "more" sheet (its choice is handled when
// the sheet closes, TaggedWrapper's RTF kind 28).
public final class FooterClickListener implements View.OnClickListener {
    public final ViewRtfActivity activity;
    public final byte kind;

    public FooterClickListener(ViewRtfActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (!activity.isViewReady()) return;
        if (kind == 0) {
            activity.showConvertDialog();
            return;
        }
        // If a sheet tagged "rtf_more" is still attached, a repeated tap is dropped instead of
        // opening a second sheet.
        if (activity.getSupportFragmentManager().findFragmentByTag("rtf_more") != null) return;
        ActionMenuDialog dialog = new ActionMenuDialog(activity, R.style.FileActionsDialogTheme);
        dialog.setMenu(R.menu.view_menu_epub_more);
        dialog.setTitle(R.string.md_more);
        dialog.setButtons(activity.getString(R.string.md_more), activity.getString(R.string.lbl_close));
        // This reuses the EPUB more-menu, and only the properties item is listed as visible.
        dialog.visibleIds = ArrayUtils.intSetOf(new int[]{R.id.menu_properties});
        // The choice goes to a TaggedWrapper, not to this listener.
        dialog.menuListener = new TaggedWrapper(activity, (byte) 28);
        dialog.create().showNow(activity.getSupportFragmentManager(), "rtf_more");
    }
}
