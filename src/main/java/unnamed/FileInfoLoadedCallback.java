/* Shows the loaded file information in the tablet preview, unless a newer load has replaced the one it belongs to. */
package unnamed;

import java.util.Objects;
import java.util.function.Consumer;

import net.telrario.officereader.ui.tablet.TabletDocumentPreviewController;
import net.telrario.officereader.ui.tablet.TabletPreviewFileInfo;
import net.telrario.officereader.ui.tablet.TabletPreviewLoader;

public final class FileInfoLoadedCallback implements Consumer {
    public final TabletDocumentPreviewController controller;
    public final long generation;
    public final String path;
    public final TabletPreviewLoader.Result result;
    /**
     * The source selected when this load began. Objects.equals lets two null sources match.
     */
    public final String source;

    public FileInfoLoadedCallback(TabletDocumentPreviewController controller, long generation, String path,
            TabletPreviewLoader.Result result, String source) {
        this.controller = controller;
        this.generation = generation;
        this.path = path;
        this.result = result;
        this.source = source;
    }

    @Override
    public final void accept(Object info) {
        // A late result is dropped unless generation, path and result still match the controller's
        // current load and the selected source is unchanged. Otherwise an earlier selection's
        // details would overwrite those of the document now shown.
        if (controller.isCurrentLoad(generation, path, result) && Objects.equals(source, controller.selectedSource)) {
            controller.updateFileInfo((TabletPreviewFileInfo) info);
        }
    }
}
