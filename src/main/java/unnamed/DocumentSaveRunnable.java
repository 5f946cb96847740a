/*
 * Saves a code editor document off the main thread and applies the result on it, using one class
 * for both steps. A run in any mode other than 0 calls CodeEditorDocumentStore.save and posts a
 * task to the view model's main handler. That task is a mode-0 copy holding the returned document,
 * or an ErrorRunnable in mode 9 if save threw IOException or SecurityException. The mode-0 run
 * stores the document and path in the view model, resets its dirty, saving and error state,
 * increments saveSerial, then persists the draft and publishes state.
 */
package unnamed;

import android.os.Handler;

import java.io.IOException;

import net.telrario.officereader.services.CodeEditorDocumentStore;
import net.telrario.officereader.viewmodels.CodeEditorViewModel;

public final class DocumentSaveRunnable implements Runnable {
    public final byte mode;
    public final CodeEditorViewModel viewModel;
    public final CodeEditorDocumentStore.LoadedDocument document;
    public final String path;

    public DocumentSaveRunnable(CodeEditorViewModel viewModel, CodeEditorDocumentStore.LoadedDocument sessionTab, String tabId, byte mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.document = sessionTab;
        this.path = tabId;
    }

    @Override
    public final void run() {
        CodeEditorViewModel viewModel = this.viewModel;
        CodeEditorDocumentStore.LoadedDocument document = this.document;
        String path = this.path;
        // mode 0 applies a saved document; other modes save it and post the outcome to the handler
        switch (mode) {
            case 0:
                // Skipped once the view model is cleared, so a save that finishes late leaves its
                // state alone.
                if (!viewModel.cleared) {
                    viewModel.loadedDocument = document;
                    viewModel.savedSource = path;
                    viewModel.forceDirty = false;
                    viewModel.saving = false;
                    viewModel.savedOriginal = true;
                    viewModel.lastSaveCopy = false;
                    viewModel.saveSerial++;
                    viewModel.error = 0;
                    viewModel.persistDraft();
                    viewModel.publishState();
                }
                break;
            default:
                Handler mainHandler = viewModel.mainHandler;
                try {
                    CodeEditorDocumentStore.LoadedDocument savedDocument = CodeEditorDocumentStore.save(viewModel.file, document, path);
                    DocumentSaveRunnable task = new DocumentSaveRunnable(viewModel, savedDocument, path, (byte) 0);
                    mainHandler.post(task);
                } catch (IOException | SecurityException e) {
                    mainHandler.post(new ErrorRunnable(viewModel, e, (byte) 9));
                }
        }
    }
}
