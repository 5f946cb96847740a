/* Main-thread step after an office document has loaded for editing: hands the document, its description and any restored edits to the view model. */
package unnamed;

import android.net.Uri;

import net.telrario.officereader.services.officeedit.OfficeProviderOriginalDocumentStore;
import net.telrario.officereader.services.officeedit.OfficeEditorDocumentStore;
import net.telrario.officereader.viewmodels.OfficeEditorViewModel;

import org.json.JSONObject;

/**
 * All fields are set once by the constructor and read on the main thread when run executes.
 */
public final class EditorReadyTask implements Runnable {
    public final byte kind;
    public final OfficeEditorViewModel viewModel;
    public final OfficeEditorDocumentStore.LoadedDocument loaded;
    public final JSONObject description;
    public final JsMessage update;
    public final Uri uri;
    public final OfficeProviderOriginalDocumentStore.Baseline baseline;
    public final boolean copyMode;
    public final boolean uriDraft;

    public EditorReadyTask(OfficeEditorViewModel viewModel, OfficeEditorDocumentStore.LoadedDocument loaded, JSONObject description,
            JsMessage update, Uri uri, OfficeProviderOriginalDocumentStore.Baseline baseline, boolean copyMode, boolean uriDraft, byte kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.loaded = loaded;
        this.description = description;
        this.update = update;
        this.uri = uri;
        this.baseline = baseline;
        this.copyMode = copyMode;
        this.uriDraft = uriDraft;
    }

    @Override
    public final void run() {
        OfficeEditorViewModel model = viewModel;
        // A closing model keeps its state; nothing is applied and no update is sent.
        if (model.isClosing()) return;
        model.loadedDocument = loaded;
        // Clearing pendingDocument ends any slideless pending state an EditorPostTask left, since
        // this document is now the loaded one.
        model.pendingDocument = null;
        model.description = description;
        // Restored draft edits are unsaved against the file, which stands for the empty edit list.
        model.edits = update.edits;
        model.savedEdits = "[]";
        // firstSlide takes the restored update's requiresPowerPoint flag.
        model.firstSlide = update.requiresPowerPoint;
        model.sourceProviderUri = uri;
        model.baseline = baseline;
        model.saveAsCopyMode = copyMode;
        // A URI-sourced draft raises forceDirty, and an earlier true value is never lowered here.
        model.forceDirty = model.forceDirty || uriDraft;
        // Setting pending to false and error to 0 returns the model to a normal loaded state
        // before observers are told.
        model.pending = false;
        model.error = 0;
        model.notifyUpdate();
    }
}
