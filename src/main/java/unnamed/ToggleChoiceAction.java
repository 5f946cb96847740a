// Records the choice made on an on/off row of an action sheet and shows it on the row's buttons.
package unnamed;

import android.view.MenuItem;
import android.view.View;

public final class ToggleChoiceAction implements Runnable {
    public final ActionSheetFragment fragment;
    public final MenuItem item;
    public final boolean checked;
    public final View row;

    public ToggleChoiceAction(ActionSheetFragment fragment, MenuItem item, boolean checked, View row) {
        this.fragment = fragment;
        this.item = item;
        this.checked = checked;
        this.row = row;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        fragment.checkStates.put(item.getItemId(), checked);
        ActionSheetFragment.setToggleState(row, checked);
    }
}
