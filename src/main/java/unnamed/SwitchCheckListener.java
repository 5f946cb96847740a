// A switch row of an action sheet: the new state is applied to the menu item and reported; a switch whose change
// could not be delivered flips back.
package unnamed;

import android.view.MenuItem;
import android.widget.CompoundButton;

public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ActionSheetFragment fragment;
    public final MenuItem item;
    public final ActionMenuDialog config;

    public SwitchCheckListener(ActionSheetFragment fragment, MenuItem item, ActionMenuDialog config) {
        this.fragment = fragment;
        this.item = item;
        this.config = config;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (fragment.isBinding || item.isChecked() == checked) return;
        if (!fragment.handleItemClick(item, config, () -> item.setChecked(checked))) {
            button.setOnCheckedChangeListener(null);
            button.setChecked(!checked);
            button.setOnCheckedChangeListener(this);
        }
    }
}
