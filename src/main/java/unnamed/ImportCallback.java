package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import java.util.function.Consumer;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.tablet.TabletDocumentPreviewController;

// End of refreshing the previewed document's local copy from its content URI: the preview loads
// again, or says the document cannot be read. Results of a cancelled or replaced import are dropped.
public final class ImportCallback implements Consumer<Pair<String, String>> {
    public final TabletDocumentPreviewController controller;
    public final long generation;
    public final String openedPath;
    public final String sourceLocation;
    public final Uri importUri;

    public ImportCallback(TabletDocumentPreviewController controller, long generation, String openedPath,
                          String sourceLocation, Uri importUri) {
        this.controller = controller;
        this.generation = generation;
        this.openedPath = openedPath;
        this.sourceLocation = sourceLocation;
        this.importUri = importUri;
    }

    @Override
    public void accept(Pair<String, String> result) {
        TabletDocumentPreviewController c = controller;
        if (c.closed || c.importGeneration != generation || !TextUtils.equals(c.selectedPath, openedPath)) {
            return;
        }
        c.importTask = null;
        c.refreshSource = null;
        c.refreshPath = null;
        if (result == null || result.first == null) {
            c.loadingView.setVisibility(View.GONE);
            c.showHint(R.string.tablet_preview_cannot_read);
            c.updateEditButton();
            return;
        }
        c.loadPreview();
    }
}
