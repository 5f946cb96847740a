package unnamed;

import net.telrario.officereader.ui.tablet.TabletDocumentPreviewController;

// Posted render of the tablet preview once the pane is laid out.
public final class PreviewRenderRunnable implements Runnable {
    public final TabletDocumentPreviewController controller;
    public final byte kind;

    public PreviewRenderRunnable(TabletDocumentPreviewController controller, byte kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        controller.loadPreview();
    }
}
