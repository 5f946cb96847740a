/* Keeps a side sheet settling towards targetState (b) while its drag helper moves the sheet; c marks a pending frame. */
package unnamed;

import androidx.customview.widget.ViewDragHelper;

public final class a60 {
    public int b;
    public boolean c;
    public Object e;
    public ViewDragHelper dragHelper;

    /** Asks for another settling frame towards the given state. */
    public void a(int targetState) {
        b = targetState;
        c = true;
    }
}
