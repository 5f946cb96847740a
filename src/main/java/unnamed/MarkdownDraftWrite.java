/*
 * Final fields, each set once in the constructor. MarkdownLoadFailedUpdate takes an instance from
 * the view model's pendingDraft and passes it to writeDraft, so one write works from the values
 * held together here.
 */
package unnamed;

import java.io.File;

import net.telrario.officereader.services.MarkdownEditorDocumentStore;

// The Markdown editor's unsaved state taken for its draft file.
public final class MarkdownDraftWrite {
    public final String source;
    public final boolean dirty;
    public final MarkdownEditorDocumentStore.LoadedDocument loadedDocument;
    public final File draftFile;

    public MarkdownDraftWrite(String source, boolean dirty, MarkdownEditorDocumentStore.LoadedDocument loadedDocument, File draftFile) {
        this.source = source;
        this.dirty = dirty;
        this.loadedDocument = loadedDocument;
        this.draftFile = draftFile;
    }
}
