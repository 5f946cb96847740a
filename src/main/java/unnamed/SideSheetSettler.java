/* Keeps a side sheet settling towards targetState while its drag helper moves the sheet; settlePending marks a pending frame. */
package unnamed;

import androidx.customview.widget.ViewDragHelper;

public final class SideSheetSettler {
    public int targetState;
    public boolean settlePending;
    public Object behavior;
    public ViewDragHelper dragHelper;

    /** Asks for another settling frame towards the given state. */
    public void requestSettle(int targetState) {
        this.targetState = targetState;
        settlePending = true;
    }
}
