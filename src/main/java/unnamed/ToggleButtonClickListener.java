/*
 * Click listener that forwards a menu item click to its owning dialog fragment, together with the
 * anchor view, item and menu state captured at creation. The mode byte only chooses the final
 * boolean: 0 passes true and any other value passes false.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;

public final class ToggleButtonClickListener implements View.OnClickListener {
    public final byte mode;
    public final ActionSheetFragment owner;
    public final View anchorView;
    public final MenuItem item;
    public final ActionMenuDialog menuState;

    public ToggleButtonClickListener(ActionSheetFragment owner, View anchorView, MenuItem item, ActionMenuDialog menuState, byte mode) {
        this.mode = mode;
        this.owner = owner;
        this.anchorView = anchorView;
        this.item = item;
        this.menuState = menuState;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        byte mode = this.mode;
        ActionMenuDialog menuState = this.menuState;
        MenuItem item = this.item;
        View anchorView = this.anchorView;
        ActionSheetFragment owner = this.owner;
        switch (mode) {
            case 0:
                owner.onToggleChoice(anchorView, item, menuState, true);
                return;
            default:
                owner.onToggleChoice(anchorView, item, menuState, false);
                return;
        }
    }
}
