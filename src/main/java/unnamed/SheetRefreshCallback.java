package unnamed;

/**
 * A menu-sheet callback that wants to (re)bind the sheet's items whenever the sheet refreshes.
 * The sheet calls {@link #onSheetRefresh}; by default that runs the bind hooks below, and for a
 * {@link SheetListener} also its populateMenu and refresh hooks (when the sheet is a MenuHost).
 * Implementers override whichever hook fits them.
 */
public interface SheetRefreshCallback {

    default void onSheetRefresh(ActionSheetFragment sheet) {
        bindMenu(sheet);
        bindMenuStates(sheet);
        Object host = sheet;
        if (this instanceof SheetListener && host instanceof MenuHost) {
            SheetListener listener = (SheetListener) this;
            listener.populateMenu((MenuHost) host);
            listener.refresh((MenuHost) host);
        }
    }

    /** Rebinds the sheet's items (icons, titles, checked states). */
    default void bindMenu(ActionSheetFragment sheet) {
    }

    /** Rebinds only the items' states from the stored options. */
    default void bindMenuStates(ActionSheetFragment sheet) {
    }
}
