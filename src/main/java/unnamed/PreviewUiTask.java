/* Posted after a tablet preview is shown: restores the saved reading position once the views have laid out. */
package unnamed;

import net.telrario.officereader.ui.tablet.TabletDocumentPreviewController;

public final class PreviewUiTask implements Runnable {
    public final TabletDocumentPreviewController controller;
    public final byte kind;

    public PreviewUiTask(TabletDocumentPreviewController controller, byte kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        controller.restoreReadingPosition();
    }
}
