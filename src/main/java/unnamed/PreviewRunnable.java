/*
 * Wraps one of two actions on a tablet preview controller so it can be run later. Kind 0 restores
 * the system UI; any other kind shows the controls.
 */
package unnamed;

import net.telrario.officereader.ui.tablet.TabletDocumentPreviewController;

public final class PreviewRunnable implements Runnable {
    public final TabletDocumentPreviewController controller;
    public final byte kind;

    public PreviewRunnable(TabletDocumentPreviewController controller, byte kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void run() {
        byte kind = this.kind;
        TabletDocumentPreviewController controller = this.controller;
        switch (kind) {
            case 0:
                controller.restoreSystemUi();
                return;
            default:
                controller.showControls();
                return;
        }
    }
}
