/*
 * One class carries both the background save and its main-thread outcome, told apart by kind. The
 * kind 0 instance calls the document store, builds a second instance of kind 1 or 2, and posts it
 * to the model's handler. That second run updates the view model's fields and publishes its state,
 * and it is the only place where saving is reset.
 */
package unnamed;

import java.io.IOException;

import net.telrario.officereader.services.MarkdownEditorDocumentStore;
import net.telrario.officereader.viewmodels.MarkdownEditorViewModel;

// Saves the Markdown editor's text over the original file: kind 0 writes it off the main thread,
// then posts kind 1 (saved, carrying the saved document) or kind 2 (failed) back to the view model.
public final class MarkdownSaveOriginalTask implements Runnable {
    public final MarkdownEditorViewModel model;
    public final MarkdownEditorDocumentStore.LoadedDocument document;
    public final String source;
    public final byte kind;
    /**
     * Set only on a kind 2 instance, to ERROR_CONFLICT or ERROR_SAVE; it stays 0 otherwise.
     */
    public byte error;

    public MarkdownSaveOriginalTask(MarkdownEditorViewModel model, MarkdownEditorDocumentStore.LoadedDocument document,
            String source, byte kind) {
        this.model = model;
        this.document = document;
        this.source = source;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            MarkdownSaveOriginalTask result;
            try {
                // On success, the document the store returns replaces the one passed in.
                result = new MarkdownSaveOriginalTask(model,
                        MarkdownEditorDocumentStore.save(model.file, document, source), source, (byte) 1);
            } catch (IOException | SecurityException e) {
                result = new MarkdownSaveOriginalTask(model, document, source, (byte) 2);
                // A ConflictException maps to ERROR_CONFLICT; any other IOException or
                // SecurityException maps to ERROR_SAVE.
                result.error = (byte) (e instanceof MarkdownEditorDocumentStore.ConflictException
                        ? MarkdownEditorViewModel.ERROR_CONFLICT : MarkdownEditorViewModel.ERROR_SAVE);
            }
            model.handler.post(result);
            return;
        }
        // After the model is cleared the outcome is dropped, and saving is left untouched.
        if (model.cleared) return;
        model.saving = false;
        if (kind == 1) {
            // These fields are set before persistDraft and publishState, so both see the saved
            // document and text.
            model.loadedDocument = document;
            model.originalSource = source;
            model.savedOriginal = true;
            model.lastSaveCopy = false;
            model.saveSerial++;
            model.errorCode = MarkdownEditorViewModel.ERROR_NONE;
            model.persistDraft();
        } else {
            // On failure, the loaded document and original source keep their earlier values.
            model.errorCode = error;
        }
        model.publishState();
    }
}
