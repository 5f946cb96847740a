/*
 * Connects a bottom sheet menu to ViewTextActivity. When the sheet shows, the activity updates its
 * menu items and hides the promoted tablet action. Choosing an enabled item only records its id.
 * When the sheet is dismissed, the reading orientation policy is restored and the recorded action,
 * if any, runs, so the sheet is already closing when the activity handles it.
 */
package unnamed;

import android.view.MenuItem;

import java.util.List;

import net.telrario.officereader.ui.activities.ViewTextActivity;

public final class TextSheetListener implements SheetListener {
    public final Object activity;
    /**
     * Zero means no pending choice; it is reset on every dismissal so a choice is handled at most
     * once.
     */
    public int selectedItemId;

    public TextSheetListener(Activity2 activity, int selectedItemId) {
        // The callbacks cast the stored activity to ViewTextActivity, so the object passed here
        // must be one.
        Objects2.checkNotNull(activity);
        this.activity = activity;
        this.selectedItemId = selectedItemId;
    }

    @Override // unnamed.SheetListener
    public final void onSheetShown(MenuHost fragment, Object obj) {
        ViewTextActivity textActivity = (ViewTextActivity) this.activity;
        Checks.lockOrientation(textActivity);
        List items = fragment.getMenuItems();
        textActivity.updateMoreMenuItems(items);
        textActivity.hidePromotedTabletAction(fragment.getMenuItems());
    }

    @Override // unnamed.SheetListener
    public final void onSheetItemSelected(MenuHost fragment, MenuItem item, Object obj) {
        // Disabled items are ignored, leaving any earlier selection in place.
        if (item.isEnabled()) {
            this.selectedItemId = item.getItemId();
        }
    }

    @Override // unnamed.SheetListener
    public final void onSheetDismissed(MenuHost fragment, Object obj, int i) {
        ViewTextActivity textActivity = (ViewTextActivity) this.activity;
        textActivity.restoreReadingOrientationPolicy();
        int selectedId = this.selectedItemId;
        // Cleared before acting, so a later dismissal cannot repeat the action; nothing runs when
        // no item was chosen or the activity is no longer interactive.
        this.selectedItemId = 0;
        if (selectedId == 0 || !textActivity.isInteractive()) {
            return;
        }
        textActivity.handleMenuAction(selectedId);
    }

    public TextSheetListener(ViewTextActivity activity) {
        this.activity = activity;
    }
}
