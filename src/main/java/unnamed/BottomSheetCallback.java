package unnamed;

import android.view.MenuItem;

/** Hears an action sheet being shown, an item in it being picked, and the sheet closing. */
public interface BottomSheetCallback {
    void onSheetShown(ActionSheetFragment sheet, Object tag);

    void onSheetItemSelected(ActionSheetFragment sheet, MenuItem item, Object tag);

    void onSheetDismissed(ActionSheetFragment sheet, Object tag, int reason);
}
