/*
 * Command that, for any view, moves a SideSheetBehavior to a fixed state and returns true.
 */
package unnamed;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetStateAction implements ViewCommand {
    public final byte state;
    public final SideSheetBehavior sideSheet;

    public SideSheetStateAction(SideSheetBehavior sideSheet, int state) {
        this.sideSheet = sideSheet;
        // The int is narrowed to a byte before it is stored.
        this.state = (byte) state;
    }

    @Override // unnamed.ViewCommand
    public final boolean accept(View view) {
        this.sideSheet.setState(this.state);
        return true;
    }
}
