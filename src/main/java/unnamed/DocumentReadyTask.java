/* Main-thread step after a code (kind 0) or RTF (kind 1) document has loaded for editing: publishes text, baseline and draft state to its view model. */
package unnamed;

import java.io.File;

import net.telrario.officereader.services.CodeEditorDocumentStore;
import net.telrario.officereader.services.RtfEditorDocumentStore;
import net.telrario.officereader.viewmodels.CodeEditorViewModel;
import net.telrario.officereader.viewmodels.RtfEditorViewModel;

public final class DocumentReadyTask implements Runnable {
    public final byte kind;
    public final Object viewModel;
    public final File file;
    public final Object document;
    public final String savedSource;
    public final String source;
    public final TextIndex index;
    public final boolean originalMissing;
    public final File draftFile;
    public final boolean fromDraft;
    public final boolean editable;

    public DocumentReadyTask(Object viewModel, File file, Object document, String savedSource, String source, TextIndex index,
            boolean originalMissing, File draftFile, boolean fromDraft, boolean editable, byte kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.file = file;
        this.document = document;
        this.savedSource = savedSource;
        this.source = source;
        this.index = index;
        this.originalMissing = originalMissing;
        this.draftFile = draftFile;
        this.fromDraft = fromDraft;
        this.editable = editable;
    }

    /** Counts of CR, LF and CRLF line endings in the text. */
    public static int[] lineEndings(String text) {
        int cr = 0, lf = 0, crlf = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\r') {
                if (i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    crlf++;
                    // Skipping the \n keeps a CRLF from also counting as an LF; e.g. "a\r\nb\nc\r"
                    // gives cr 1, lf 1, crlf 1.
                    i++;
                } else {
                    cr++;
                }
            } else if (c == '\n') {
                lf++;
            }
        }
        return new int[]{cr, lf, crlf};
    }

    @Override
    public final void run() {
        // Counts come from the text being edited, not from savedSource.
        int[] endings = lineEndings(source);
        // A draft restored for a file that can no longer be read has nothing to match, so it stays unsaved.
        boolean unsaved = fromDraft && originalMissing;
        // Any kind other than 0 takes the RTF path, so viewModel must then be an
        // RtfEditorViewModel.
        if (kind == 0) {
            CodeEditorViewModel model = (CodeEditorViewModel) viewModel;
            // A cleared view model is left untouched and the loaded document goes unused.
            if (model.cleared) return;
            CodeEditorDocumentStore.LoadedDocument loaded = (CodeEditorDocumentStore.LoadedDocument) document;
            model.file = file;
            model.loadedDocument = loaded;
            model.documentBytes = loaded.getByteCount();
            model.savedSource = savedSource;
            model.source = source;
            model.crCount = endings[0];
            model.lfCount = endings[1];
            model.crlfCount = endings[2];
            model.draftFile = draftFile;
            model.recovered = fromDraft;
            // A document that cannot be edited is still shown, but only for copying.
            model.copyOnly = !editable;
            model.forceDirty = unsaved;
            // ready is set only after every field is filled, just before the state is published.
            model.ready = true;
            // The current selection is applied again against the newly loaded text before state
            // goes out.
            model.updateSelection(model.selectionStart, model.selectionEnd);
            model.publishState();
            return;
        }
        RtfEditorViewModel model = (RtfEditorViewModel) viewModel;
        // A closed view model gets nothing, matching the code editor's cleared check.
        if (model.closed) return;
        RtfEditorDocumentStore.LoadedDocument loaded = (RtfEditorDocumentStore.LoadedDocument) document;
        model.file = file;
        model.loadedDocument = loaded;
        model.documentBytes = loaded.getByteCount();
        model.savedSource = savedSource;
        model.source = source;
        model.crCount = endings[0];
        model.lfCount = endings[1];
        model.crlfCount = endings[2];
        model.draftFile = draftFile;
        model.recovered = fromDraft;
        model.copyOnly = !editable;
        model.forceDirty = unsaved;
        model.ready = true;
        // The RTF model has no selection step; one change notice follows the field updates.
        model.notifyChanged();
    }
}
