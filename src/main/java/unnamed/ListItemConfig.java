/*
 * Sets list items to use the grid item layout and the default list item margin. Everything else is
 * left to the base class.
 */
package unnamed;

import android.content.Context;

public final class ListItemConfig extends ListItemConfigBase {
    @Override
    public int getItemDefaultMarginResId() {
        return R.dimen.list_item_default_margin;
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.grid_item;
    }

    public ListItemConfig(Context context) {
        super(context);
    }
}
