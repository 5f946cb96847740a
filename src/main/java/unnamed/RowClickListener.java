// Taps in an action sheet: kinds 0 and 1 choose a list or grid row, kind 2 flips the checked state of a strip card.
package unnamed;

import android.view.MenuItem;
import android.view.View;

import com.google.android.material.card.MaterialCardView;

/**
 * Kinds 0 and 1 pass no callback to handleItemClick; kind 2 passes a callback that sets the new
 * checked state and restyles the card.
 */
public final class RowClickListener implements View.OnClickListener {
    public final ActionSheetFragment fragment;
    public final MenuItem item;
    public final ActionMenuDialog config;
    public final View card;
    public final byte kind;

    /**
     * This constructor leaves card null, so with kind 2 the card styling step is skipped.
     */
    public RowClickListener(ActionSheetFragment fragment, MenuItem item, ActionMenuDialog config, byte kind) {
        this(fragment, item, config, null, kind);
    }

    public RowClickListener(ActionSheetFragment fragment, MenuItem item, ActionMenuDialog config, View card, byte kind) {
        this.fragment = fragment;
        this.item = item;
        this.config = config;
        this.card = card;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Row taps pass no callback, so the item's checked state is left untouched.
        if (kind != 2) {
            fragment.handleItemClick(item, config, null);
            return;
        }
        // The new state is worked out before the call but applied only by the callback: a checked
        // item becomes unchecked, and an unchecked one becomes checked.
        boolean checked = !item.isChecked();
        // The card is restyled only when handleItemClick returns true and the card is a
        // MaterialCardView.
        if (fragment.handleItemClick(item, config, () -> item.setChecked(checked)) && card instanceof MaterialCardView) {
            ActionSheetFragment.styleCard((MaterialCardView) card, checked, config);
        }
    }
}
