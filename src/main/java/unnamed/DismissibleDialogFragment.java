package unnamed;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Collections;
import java.util.List;

/**
 * The app's bottom-sheet dialog fragment. An action sheet (ActionSheetFragment) fills in its
 * menu items, header text and content refresh; a sheet without a menu has none of them.
 */
public class DismissibleDialogFragment extends BottomSheetDialogFragment {
    public List getMenuItems() {
        return Collections.emptyList();
    }

    public List getItems() {
        return getMenuItems();
    }

    public void setHeaderText(String text) {
    }

    public void setPageLabel(String label) {
        setHeaderText(label);
    }

    /** Rebuilds the sheet's rows, for example after the reading theme changed. */
    public void refreshContent() {
    }

    public void refreshTheme() {
        refreshContent();
    }
}
