/*
 * Runnable that performs one toolbar operation chosen by the kind byte. Kind 0 collapses any
 * expanded action view, and every other kind asks the toolbar to rebuild its menu.
 */
package unnamed;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarAction implements Runnable {
    public final byte kind;
    public final Toolbar toolbar;

    public ToolbarAction(Toolbar toolbar, byte kind) {
        this.kind = kind;
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case (byte) 0:
                this.toolbar.collapseActionView();
                return;
            default:
                this.toolbar.invalidateMenu();
                return;
        }
    }
}
