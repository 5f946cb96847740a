package unnamed;

import android.view.MenuItem;

/** Hears an action sheet being shown, an item in it being picked, and the sheet closing. */
public interface BottomSheetCallback extends SheetListener {
    void onSheetShown(ActionSheetFragment sheet, Object tag);

    void onSheetItemSelected(ActionSheetFragment sheet, MenuItem item, Object tag);

    void onSheetDismissed(ActionSheetFragment sheet, Object tag, int reason);

    // ActionSheetFragment hands itself to its SheetListener as a MenuHost.
    default void onSheetShown(MenuHost sheet, Object tag) {
        onSheetShown((ActionSheetFragment) sheet, tag);
    }

    default void onSheetItemSelected(MenuHost sheet, MenuItem item, Object tag) {
        onSheetItemSelected((ActionSheetFragment) sheet, item, tag);
    }

    default void onSheetDismissed(MenuHost sheet, Object tag, int reason) {
        onSheetDismissed((ActionSheetFragment) sheet, tag, reason);
    }
}
