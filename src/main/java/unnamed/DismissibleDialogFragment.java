package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * The app's sheet fragment (its dialog is the bottom sheet that ThemedDialogFragment builds). An
 * action sheet (ActionSheetFragment) fills in its menu items, header text and content refresh; a
 * sheet without a menu has none of them.
 */
public class DismissibleDialogFragment extends Fragment2 {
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
