/* Main-thread step after a CSV/TSV document has loaded for editing: publishes its text, baseline and draft state to the view model. */
package unnamed;

import java.io.File;

import net.telrario.officereader.services.XsvEditorDocumentStore;
import net.telrario.officereader.viewmodels.XsvEditorViewModel;

public final class LoadedDocumentWithTextUpdate implements Runnable {
    public final byte kind;
    public final XsvEditorViewModel viewModel;
    public final File file;
    public final XsvEditorDocumentStore.LoadedDocument document;
    public final String fileText;
    public final String text;
    public final TextEditBuffer buffer;
    /**
     * With a null file or a file that can't be written, this makes the model copy-only.
     */
    public final boolean fileMissing;
    public final File draftFile;
    public final boolean draftRestored;
    /**
     * Picks the conflict error code instead of none for the loaded document.
     */
    public final boolean changedOutsideEditor;

    public LoadedDocumentWithTextUpdate(XsvEditorViewModel viewModel, File file, XsvEditorDocumentStore.LoadedDocument document,
            String fileText, String text, TextEditBuffer buffer, boolean fileMissing, File draftFile, boolean draftRestored,
            boolean changedOutsideEditor, byte kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.file = file;
        this.document = document;
        this.fileText = fileText;
        this.text = text;
        this.buffer = buffer;
        this.fileMissing = fileMissing;
        this.draftFile = draftFile;
        this.draftRestored = draftRestored;
        this.changedOutsideEditor = changedOutsideEditor;
    }

    @Override
    public final void run() {
        XsvEditorViewModel model = viewModel;
        // A cleared view model is left untouched, so nothing loaded after clearing is published.
        if (model.cleared) return;
        model.file = file;
        model.document = document;
        model.baseline = fileText;
        model.source = text;
        // The BOM's length is added to the helper's count for the whole text in the document's
        // charset; e.g. a helper result of 4 and a 3-byte BOM give 7.
        model.byteLength = XsvEditorViewModel.utf8Length(document.getCharset(), text, 0, text.length())
                + (document.hasBom() ? document.getBom().length : 0);
        // Counts line breaks by type; a CR directly followed by LF counts once as CRLF, and the
        // extra i++ keeps that LF from also counting as lf. For "a\r\nb\rc\n" this gives crlf 1,
        // cr 1, lf 1.
        int cr = 0, lf = 0, crlf = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\r') {
                if (i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    crlf++;
                    i++;
                } else {
                    cr++;
                }
            } else if (c == '\n') {
                lf++;
            }
        }
        model.crCount = cr;
        model.lfCount = lf;
        model.crlfCount = crlf;
        model.draftFile = draftFile;
        model.recovered = draftRestored;
        model.copyOnly = fileMissing || file == null || !file.canWrite();
        // The just-loaded text is the starting point, so the model begins as not edited.
        model.edited = false;
        model.errorCode = changedOutsideEditor ? (byte) XsvEditorViewModel.ERROR_CONFLICT : (byte) XsvEditorViewModel.ERROR_NONE;
        // Ready is set only after every field above is filled, and before the selection is passed
        // back through updateSelection and listeners are notified.
        model.ready = true;
        model.updateSelection(model.selectionStart, model.selectionEnd);
        model.notifyChanged();
    }
}
