// One of the two buttons of an on/off row in an action sheet: kind 0 chooses on, kind 1 off.
package unnamed;

import android.view.MenuItem;
import android.view.View;

public final class ToggleButtonClickListener implements View.OnClickListener {
    public final ActionSheetFragment fragment;
    public final View row;
    public final MenuItem item;
    public final ActionMenuDialog config;
    public final byte kind;

    public ToggleButtonClickListener(ActionSheetFragment fragment, View row, MenuItem item, ActionMenuDialog config, byte kind) {
        this.fragment = fragment;
        this.row = row;
        this.item = item;
        this.config = config;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        fragment.onToggleChoice(row, item, config, kind == 0);
    }
}
