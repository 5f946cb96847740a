/* Main-thread step for a loaded presentation without slides: keeps it pending until the user adds the first slide. */
package unnamed;

import android.net.Uri;

import net.telrario.officereader.services.officeedit.OfficeProviderOriginalDocumentStore;
import net.telrario.officereader.services.officeedit.OfficeEditorDocumentStore;
import net.telrario.officereader.viewmodels.OfficeEditorViewModel;

/**
 * Stores the loaded document and its source details on the model but never sets loadedDocument, so
 * the document is held as pending rather than opened.
 */
public final class EditorPostTask implements Runnable {
    public final OfficeEditorViewModel viewModel;
    public final OfficeEditorDocumentStore.LoadedDocument loaded;
    public final Uri uri;
    public final OfficeProviderOriginalDocumentStore.Baseline baseline;
    public final boolean copyMode;
    public final boolean uriDraft;

    public EditorPostTask(OfficeEditorViewModel viewModel, OfficeEditorDocumentStore.LoadedDocument loaded, Uri uri,
            OfficeProviderOriginalDocumentStore.Baseline baseline, boolean copyMode, boolean uriDraft) {
        this.viewModel = viewModel;
        this.loaded = loaded;
        this.uri = uri;
        this.baseline = baseline;
        this.copyMode = copyMode;
        this.uriDraft = uriDraft;
    }

    @Override
    public final void run() {
        OfficeEditorViewModel model = viewModel;
        // A model that is already closing ignores the late result, and observers are not told.
        if (model.isClosing()) return;
        model.pendingDocument = loaded;
        model.sourceProviderUri = uri;
        model.baseline = baseline;
        model.saveAsCopyMode = copyMode;
        // forceDirty can only be raised here, never cleared: a URI draft marks the document as
        // changed, while false keeps any earlier dirty state.
        model.forceDirty = model.forceDirty || uriDraft;
        model.pending = true;
        model.notifyUpdate();
    }
}
