// Callbacks of a menu sheet: shown, item chosen, dismissed; populateMenu and refresh let the owner (re)bind its items.
package unnamed;

import android.view.MenuItem;

public interface SheetListener {
    void onSheetShown(MenuHost sheet, Object tag);

    void onSheetItemSelected(MenuHost sheet, MenuItem item, Object tag);

    void onSheetDismissed(MenuHost sheet, Object tag, int reason);

    default void populateMenu(MenuHost sheet) {
    }

    default void refresh(MenuHost sheet) {
    }
}
